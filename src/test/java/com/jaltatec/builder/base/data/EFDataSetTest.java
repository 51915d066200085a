package com.jaltatec.builder.base.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.landalin.jntv.task.HessionRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;

public class EFDataSetTest {

	@Test
	public void uploadRequestAndReplyCrossHessian() throws Throwable {
		HessionRequest request = new HessionRequest(null);
		request.upLoad("G1", "P1", "a.mp3", "2048", "md5", "");
		Field dataSet = HessionRequest.class.getDeclaredField("dataSet");
		dataSet.setAccessible(true);
		JParamObject po = new JParamObject();
		po.SetValueByParamName("UserId", "u1");

		// the call as the Hessian proxy writes it
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		HessianOutput out = new HessianOutput(bos);
		out.call("SVR", new Object[] { "FileDataCommit", po, dataSet.get(request), null, null });
		HessianInput in = new HessianInput(new ByteArrayInputStream(bos.toByteArray()));
		in.readCall();
		assertEquals("SVR", in.readMethod());
		assertEquals("FileDataCommit", in.readObject());
		assertEquals("u1", ((JParamObject) in.readObject()).GetValueByParamName("UserId"));
		EFDataSet sent = (EFDataSet) in.readObject();
		assertEquals(1, sent.getRowCount());
		assertEquals("UPFILE", sent.getRowSet(0).getString("CMD", ""));
		assertEquals("2048", sent.getRowSet(0).getString("FileLength", ""));

		// the reply in Hessian 1, as setHessian2Reply(false) reads it
		EFRowSet row = new EFRowSet();
		row.setValue("RES", "UP");
		row.putObject("START", 1024L);
		EFDataSet reply = EFDataSet.getInstance("");
		reply.insertRowSet(row);
		bos.reset();
		out = new HessianOutput(bos);
		out.startReply();
		out.writeObject(new JResponseObject(reply));
		out.completeReply();
		in = new HessianInput(new ByteArrayInputStream(bos.toByteArray()));
		in.startReply();
		JResponseObject ro = (JResponseObject) in.readObject();
		assertEquals(0, ro.getErrorCode());
		EFRowSet back = ((EFDataSet) ro.ResponseObject).getRowSet(0);
		assertEquals("UP", back.getString("RES", ""));
		assertEquals(Long.valueOf(1024), Long.valueOf(back.getValue("START", "").toString()));
	}

	@Test
	public void rowsAndValuesReadWithDefaults() {
		EFDataSet ds = EFDataSet.getInstance("");
		assertEquals(0, ds.getRowCount());
		assertNull(ds.getRowSet(0));
		EFRowSet row = new EFRowSet();
		row.setValue("RES", "OK");
		row.putObject("START", 1024L);
		row.putObject("GONE", null);
		ds.insertRowSet(row);
		ds.insertRowSet(new EFRowSet());
		assertEquals(2, ds.getRowCount());
		assertSame(row, ds.getRowSet(0));
		assertNull(ds.getRowSet(2));
		assertEquals("OK", row.getString("RES", ""));
		assertEquals("", row.getString("MISSING", ""));
		// a value that is no string reads as the default through getString, as itself through getValue
		assertEquals("", row.getString("START", ""));
		assertEquals(1024L, row.getValue("START", ""));
		assertEquals("", row.getValue("GONE", ""));
	}
}

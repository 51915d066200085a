// Replacement backend (stands in for the app's server): the Hessian FileService (AFInvokeMethod.SVR), with
// the app's own EFDataSet/EFRowSet/JParamObject/JResponseObject on the wire.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.core.servlet.AFInvokeMethod;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;

class FileService implements AFInvokeMethod {
	private final Backend b;
	private final HessianSkeleton skeleton;
	private final SerializerFactory factory;

	FileService(Backend b) {
		this.b = b;
		skeleton = new HessianSkeleton(this, AFInvokeMethod.class);
		factory = new SerializerFactory(FileService.class.getClassLoader());
		factory.setAllowNonSerializable(true);
	}

	/**
	 * One Hessian call (the request body) to its reply. The client (HessianProxyFactory with Hessian 2 replies
	 * off) sends a Hessian 1 call but reads every reply body with Hessian2Input, so the reply is Hessian 2.
	 */
	byte[] call(InputStream body) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HessianInput in = new HessianInput(body);
		Hessian2Output out = new Hessian2Output(bytes);
		in.setSerializerFactory(factory);
		out.setSerializerFactory(factory);
		skeleton.invoke(in, out);
		out.flush();
		return bytes.toByteArray();
	}

	public Object IOM(String objName, String methodName, JParamObject po, Object req, Object att, Object ctx) {
		return new JResponseObject(null, -1, "不支持的调用");
	}

	/**
	 * FileDataCommit: for each row (CMD UPFILE, Guid, FileLength, MD5) RES "OK" when the file is stored (or one
	 * with the same MD5, which the Guid then names too), else RES "UP" and START, the bytes already received.
	 * FileDataWebLink: ErrorCode 0 when the file Guid is stored; the answer is its download URL.
	 */
	public Object SVR(String svr, JParamObject po, Object req, Object att, Object ctx) {
		String user = po.GetValueByParamName("UserId", "");
		synchronized (b.store) {
			String pass = b.rest.passwords.get(user);
			if (pass == null || !pass.equals(po.GetValueByParamName("Pass", ""))) {
				return new JResponseObject(null, -1, "用户名或密码错误");
			}
		}
		FileStore files = b.files;
		if ("FileDataCommit".equals(svr)) {
			EFDataSet in = (EFDataSet) req;
			EFDataSet out = EFDataSet.getInstance("");
			for (int i = 0; i < in.getRowCount(); i++) {
				EFRowSet row = in.getRowSet(i);
				String guid = row.getString("Guid", ""), md5 = row.getString("MD5", "");
				EFRowSet res = new EFRowSet();
				res.setValue("Guid", guid);
				FileStore.Entry e = files.get(guid);
				FileStore.Entry same = files.sameContent(md5);
				if (!"UPFILE".equals(row.getString("CMD", ""))) {
					res.setValue("RES", "不支持的命令");
				} else if (e != null && e.complete()) {
					res.setValue("RES", "OK");
				} else if (e == null && same != null) {
					files.put(guid, same);
					res.setValue("RES", "OK");
				} else {
					e = files.begin(guid, Long.parseLong(row.getString("FileLength", "-1")), md5, user);
					res.setValue("RES", "UP");
					synchronized (e) {
						res.setValue("START", String.valueOf(e.bytes.size()));
					}
				}
				out.insertRowSet(res);
			}
			return new JResponseObject(out, 0, "");
		} else if ("FileDataWebLink".equals(svr)) {
			String guid = po.GetValueByParamName("Guid", "");
			FileStore.Entry e = files.get(guid);
			return e != null && e.complete() ? new JResponseObject(files.url(guid), 0, "")
					: new JResponseObject(null, -1, "文件不存在");
		}
		return new JResponseObject(null, -1, "不支持的服务: " + svr);
	}
}

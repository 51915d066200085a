package com.jaltatec.eai.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JParamObjectTest {

	@Test
	public void valuesSurviveTheXmlForm() {
		JParamObject po = new JParamObject();
		po.setValue("UserId", "u1");
		po.setEnvValue("_client_platform_", "android");
		JParamObject back = new JParamObject(po.GetParamString());
		assertEquals("u1", back.GetValueByParamName("UserId"));
		assertEquals("android", back.GetValueByEnvName("_client_platform_"));
		assertEquals("", back.GetValueByParamName("Pass"));
	}

	@Test
	public void createStartsFromTheDefaultEnvironment() {
		JParamObject env = new JParamObject();
		env.setEnvValue("DBNO", "01");
		JParamObject.setDefaultEnvString(env.GetParamString());
		try {
			assertEquals("01", JParamObject.Create().GetValueByEnvName("DBNO"));
			// the callevo twin builds its EAI object through Create()
			assertEquals("01", new callevo.dataobject.classes.JParamObject().getEAIParamObject().GetValueByEnvName("DBNO"));
		} finally {
			JParamObject.setDefaultEnvString(null);
		}
	}
}

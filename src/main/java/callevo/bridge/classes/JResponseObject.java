/*
 * Carries a server result back to the client through Java serialization, pairing the returned
 * object with an error code and an optional message. Each constructor fills only the fields it is
 * given and leaves the rest as null and zero.
 */
package callevo.bridge.classes;

import java.io.Serializable;

public class JResponseObject implements Serializable {
	/**
	 * 该字段是存储返回值，它必须是实现了Serializable的对象，因为要从服务端传递到客户端，
	 * 通过序列化机制。
	 */

	public Object ResponseObject;
	/**
	 * 该字段是错误码字段，当服务端没有出现错误时，应该返回0，如果有错误，应该返回一个错误代码，若定义
	 * 错误代码时，所有返回的错误代码都应该是负数。
	 */
	public int ErrorCode;
	/**
	 * 该字段是当有错误码被返回以后，应该返回错误信息，默认为null，当然也可以在ErrorCode中取出错误码
	 * 后，自己根据错误码得到错误信息。
	 */
	public String ErrorString;

	public JResponseObject()
	{
		ResponseObject=null;
		ErrorCode=0;
		ErrorString=null;
	}
	public JResponseObject(Object RO)
	{
		ResponseObject=RO;
		ErrorCode=0;
		ErrorString=null;
	}

	public JResponseObject(Object RO,int EC)
	{
		ResponseObject=RO;
		ErrorCode=EC;
		ErrorString=null;		
	}
	public JResponseObject(Object RO,int EC,String ES)
	{
		ResponseObject=RO;
		ErrorCode=EC;
		ErrorString=ES;
	}
	
	/**
	 * Returns the raw code; by the field's convention zero means no error.
	 */
	public int GetErrorCode()
	{
		return ErrorCode;
	}

};

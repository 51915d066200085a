/*
 * Rebuilds the shared Registry from the application data that the SecurityObject service returns.
 * initRegistry clears the registry, calls the service, then hands the response to procPackageXML
 * for the PackageClient list and then the PackagePublic list. Each list entry is an XML string,
 * parsed into a DOM document whose root element circleReadXML walks recursively. Each element it
 * visits becomes one StubObject that holds the element's attributes and is registered under the
 * name of its parent node.
 */
package com.jaltatec.service.util;

import android.content.Context;
import android.util.Log;

import com.core.xml.StubObject;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.service.Registry;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 权限注册管理
 */
public class RegistryUtil {
    public static void initRegistry(JParamObject paramJParamObject, Context mContext) throws JSONException {
        // The registry is cleared before the call, so when the service call or parsing fails, the
        // exception is only printed. The registry then stays empty or keeps only what was
        // registered before the failure, and a failure in PackageClient also skips PackagePublic.
        Registry.clearRegistry();
        try {
            // 服务器端执行
            JResponseObject ro = (JResponseObject) EAI.DAL.IOM("SecurityObject", "initApplication", paramJParamObject, null, null, null);
            // 处理 "PackageClient" 的列表
            procPackageXML(ro, "PackageClient");
            // 处理 "PackagePublic" 的列表
            procPackageXML(ro, "PackagePublic");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理XML文件
     *
     * @param ro
     * @param key
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private static void procPackageXML(JResponseObject ro,
                                       String key) throws ParserConfigurationException, SAXException,
            IOException {
        // The response map entry for the key is cast to a list of XML strings; a missing key skips
        // this package type without error.
        ArrayList<String> packList = (ArrayList<String>) ro
                .getResponseMap().get(key);
        if (packList != null) {
            for (int i = 0; i < packList.size(); i++) {
                //获取String xml
                String value = (String) packList.get(i);
                StringReader sr = new StringReader(value);
                InputSource is = new InputSource(sr);
                //字符串转文档对象
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(is);
                //得到xml根元素
                Element rootElement = doc.getDocumentElement();

                //循环读取xml
                circleReadXML(rootElement);
            }

        }
    }

    /**
     * 循环读取xml  元素、属性、文本
     *
     * @param node 元素
     */
    private static void circleReadXML(Node node) {
        //得到父元素
        Node parNode = node.getParentNode();
        //父节点name
        String tagName = parNode.getNodeName();
        Log.e("fu", tagName + "");
        // The entry key is the parent's node name, and for the root element the parent is the
        // Document node, whose DOM name is "#document". Example: for <menu><fn id="a"/></menu>,
        // menu is registered under "#document", and fn under "menu" with id=a and parentId=menu.
        String entrykey = tagName;
        //得到子节点
        NodeList nodelist = node.getChildNodes();
        //根节点属性数组
        NamedNodeMap nnm = node.getAttributes();

        //Node的数据类型有：元素，属性，文本
        String attrName;//节点名
        String attrValue;//节点值
        //先获取元素的所有属性
        if (nnm != null) {
            // Element nodes always have an attribute map, so every visited element registers a
            // stub, even one with no attributes, which then holds only parentId.
            StubObject stubObj = new StubObject();
            for (int i = 0; i < nnm.getLength(); i++) {
                Node attr = nnm.item(i);
                attrName = attr.getNodeName();//节点名
                attrValue = attr.getNodeValue();//节点值
                //将属性以及属性值存入stubObj
                stubObj.setString(attrName, attrValue);
                Log.e("a", "attrName: " + attrName + "     attrValue:" + attrValue);
            }
            //将父节点也存进去
            stubObj.setString("parentId", entrykey);
            //注册对象
            Registry.regObject(entrykey, stubObj);
        }

        //循环获取所有子元素
        for (int i = 0; i < nodelist.getLength(); i++) {
            //获取子元素
            Node childNode = nodelist.item(i);
            //获取子元素的数据类型
            short nodeType = childNode.getNodeType();

            // Only element children are descended into; text and comment children are just logged
            // and never reach the registry.
            if (nodeType == Node.ELEMENT_NODE) {//1  判断类型 是否为元素
                Element element = (Element) childNode;
                //递归遍历
                circleReadXML(element);
            } else if (nodeType == Node.TEXT_NODE) {//3
                Log.e("TEXT_NODE", childNode.getNodeValue());
            } else if (nodeType == Node.COMMENT_NODE) {//8
                Log.e("COMMENT_NODE", "<!-- ");
                Comment comment = (Comment) childNode;
                String date = comment.getData();
                Log.e("COMMENT_NODE", date + " -->");
            }
        }
    }

    /**
     * 返回值为json
     *
     * @param ro
     * @param key package名字
     * @throws JSONException
     */
    private static void procPackageJson(JResponseObject ro,
                                        String key) throws JSONException {
        ArrayList<String> packList = (ArrayList<String>) ro
                .getResponseMap().get(key);
        if (packList != null) {
            for (int i = 0; i < packList.size(); i++) {
                //获取String json
                String value = (String) packList.get(i);
                JSONObject jsonObject = new JSONObject(value);
                Iterator<String> keyIter = jsonObject.keys();
                while (keyIter.hasNext()) {
                    String ikey = keyIter.next();
                    //解析时，json自动去掉反斜杠
                    String ivalue = jsonObject.get(ikey).toString();
                    StubObject stubObject = new StubObject();
                    stubObject.setString(ikey, ivalue);
                    Registry.regObject(ikey, stubObject);
                }

            }
        }
    }
}

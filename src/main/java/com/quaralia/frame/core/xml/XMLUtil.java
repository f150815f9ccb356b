/*
 * Maps XML text onto a list of objects of a given class by reflection. getList indexes the class's
 * public non-static non-final fields by lower-cased name, wraps the text in a synthetic root so
 * sibling fragments parse, and passes that root to collect. collect walks the tree depth first: an
 * element whose children are all leaves and whose attribute or child names match at least one
 * field becomes one object filled through set, and any other element is descended into. Errors are
 * logged, and the objects collected up to that point are returned.
 */
package com.quaralia.frame.core.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML转对象列表
 */
public class XMLUtil {

	/**
	 * 把xml中的记录节点转为c的对象列表。记录节点是只含叶子子节点、且至少有一个子节点名或属性名
	 * 与c的public字段同名(不区分大小写)的节点，如
	 * &lt;app&gt;&lt;moduleId&gt;1&lt;/moduleId&gt;...&lt;/app&gt; 或 &lt;app moduleId="1" .../&gt;。
	 * xml可以是多个并列节点组成的片段。
	 *
	 * @return 对象列表，解析失败时为空列表
	 */
	public static <T> List<T> getList(String xml, Class<T> c) {
		List<T> list = new ArrayList<T>();
		if (xml == null || xml.trim().length() == 0) {
			return list;
		}
		Map<String, Field> fields = new HashMap<String, Field>();
		for (Field f : c.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				// Keys are lower-cased so matching ignores case; two fields whose names differ
				// only in case share a key, and the later one in getFields order wins.
				fields.put(f.getName().toLowerCase(), f);
			}
		}
		try {
			// 去掉xml声明后包一层根节点，片段也能解析
			String body = xml.trim().replaceFirst("^<\\?xml[^>]*\\?>", "");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Where the parser supports this feature, input containing a DOCTYPE fails to
				// parse and getList returns an empty list.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// 部分解析器不支持该特性
			}
			Element root = factory.newDocumentBuilder()
					.parse(new InputSource(new StringReader("<xmlutil_root>" + body + "</xmlutil_root>")))
					.getDocumentElement();
			collect(root, c, fields, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Example with fields moduleid and name: <list><app moduleId="1"><name>A</name></app></list>.
	 * list has a child with children, so it recurses. app has only leaf children and two matches,
	 * so it becomes one object. A flat fragment such as <name>A</name> makes the synthetic root
	 * itself the record.
	 */
	private static <T> void collect(Element e, Class<T> c, Map<String, Field> fields, List<T> list) throws Exception {
		List<Element> children = childElements(e);
		int matches = 0;
		boolean allLeaves = true;
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			if (fields.containsKey(attrs.item(i).getNodeName().toLowerCase())) {
				matches++;
			}
		}
		for (Element child : children) {
			if (!childElements(child).isEmpty()) {
				allLeaves = false;
			} else if (fields.containsKey(child.getTagName().toLowerCase())) {
				matches++;
			}
		}
		if (matches > 0 && allLeaves) {
			T obj = newInstance(c);
			// Attributes and children without a matching field reach set with a null field and are
			// skipped. A repeated child tag overwrites the earlier value.
			for (int i = 0; i < attrs.getLength(); i++) {
				set(obj, fields.get(attrs.item(i).getNodeName().toLowerCase()), attrs.item(i).getNodeValue());
			}
			for (Element child : children) {
				set(obj, fields.get(child.getTagName().toLowerCase()), child.getTextContent().trim());
			}
			list.add(obj);
		} else {
			for (Element child : children) {
				collect(child, c, fields, list);
			}
		}
	}

	private static List<Element> childElements(Element e) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	/**
	 * Only String and int/Integer fields are written; other types keep their constructed values.
	 * Attribute values arrive untrimmed while child text is trimmed, so attribute " 7" fails
	 * parseInt and leaves the int at its default, but child text " 7" sets 7.
	 */
	private static void set(Object obj, Field f, String value) throws IllegalAccessException {
		if (f == null) {
			return;
		}
		if (f.getType() == String.class) {
			f.set(obj, value);
		} else if (f.getType() == int.class || f.getType() == Integer.class) {
			try {
				f.set(obj, Integer.parseInt(value));
			} catch (NumberFormatException e) {
				// 非数字保持默认值
			}
		}
	}

	/**
	 * 创建对象；非静态内部类没有外部实例可用，外部实例传null
	 */
	@SuppressWarnings("unchecked")
	private static <T> T newInstance(Class<T> c) throws Exception {
		// Constructors are tried in getDeclaredConstructors order and the first usable one wins;
		// setAccessible makes private ones usable too. If none fits, InstantiationException ends
		// the whole walk, and getList returns what it had already collected.
		boolean inner = c.getEnclosingClass() != null && !Modifier.isStatic(c.getModifiers());
		for (Constructor<?> ctor : c.getDeclaredConstructors()) {
			Class<?>[] types = ctor.getParameterTypes();
			if (types.length == 0 || (inner && types.length == 1 && types[0] == c.getEnclosingClass())) {
				ctor.setAccessible(true);
				return (T) (types.length == 0 ? ctor.newInstance() : ctor.newInstance(new Object[] { null }));
			}
		}
		throw new InstantiationException("no usable constructor: " + c.getName());
	}
}

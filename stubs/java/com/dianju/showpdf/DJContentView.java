/*
 * Stand-in for the DianJu PDF signing SDK's com.dianju.showpdf.DJContentView, a proprietary SDK that
 * cannot be had. A plain View written from its callers (MOATodoDetailActivity, MOADianJuAction): it
 * opens the document it is given (counting its pages, not drawing them), takes the pen strokes,
 * handwriting, text and seal the toolbar puts on it, draws only the ink, and returns everything from
 * getNodes() for the submit. There is no signing: getLicOnline always refuses and login always fails.
 */
package com.dianju.showpdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档签批视图（替身）。页面坐标以页宽 21000 为准。签批内容按“节点”保存：hand 区域手写（手写板的字、
 * 空格、换行）、write 全屏手写的笔迹、text 文字批注、seal 印章（只记位置，不做数字签名）。
 * getNodes() 返回节点的JSON数组 [{"name","type","page","rect":[x,y,w,h],"props","text","glyphs","strokes"}]，
 * 没有内容时为 ""，未打开文档时为 "error:..."。
 * <p>
 * 手写板（构造参数 amplify 为 true）：写完一个字停笔约1秒，向 setMyhandler 的 Handler 发消息，宿主用
 * getNodes() 取走这个字（{"kind":"hand","strokes":[..]}），undoAll(true) 清板，再 pasteNodesToArea 到文档。
 */
public class DJContentView extends View {
	/**
	 * 当前节点名
	 */
	public String currNodeName;

	private static final int ACTION_WRITE = 4;
	private static final float PAGE_WIDTH = 21000f;

	private final boolean amplify;
	private final int padWidth;
	private final int padHeight;
	private final Handler timer = new Handler(Looper.getMainLooper());
	private Handler myHandler;
	private final Runnable padCommit = new Runnable() {
		@Override
		public void run() {
			if (!padStrokes.isEmpty() && myHandler != null) {
				myHandler.sendEmptyMessage(10002);
			}
		}
	};

	private String filePath;
	private int pageCount = 1;
	private int currPage = 0;
	private int penWidth = 3;
	private int penColor = Color.BLACK;
	private int currAction = 0;
	private final LinkedHashMap<String, Node> nodes = new LinkedHashMap<String, Node>();
	private final List<Node> strokeHistory = new ArrayList<Node>();
	private final List<Stroke> padStrokes = new ArrayList<Stroke>();
	private Stroke currentStroke;
	private final List<String> editNodes = new ArrayList<String>();
	private EditText editTextNote;
	private String pendingSeal;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DJContentView(Context context) {
		this(context, false, 0, 0, 0);
	}

	/**
	 * 手写板（amplify 为 true）或固定大小的视图；最后一个参数（板样式）替身不用
	 */
	public DJContentView(Context context, boolean amplify, int width, int height, int style) {
		super(context);
		this.amplify = amplify;
		this.padWidth = width;
		this.padHeight = height;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/* ---------------- 文档 ---------------- */

	public void openFile(String path) {
		filePath = path;
		nodes.clear();
		strokeHistory.clear();
		currNodeName = null;
		currPage = 0;
		// 页数：文档中的页对象数，读不到的文档按一页
		int count = 0;
		try {
			Matcher m = Pattern.compile("/Type\\s*/Page(?![A-Za-z])")
					.matcher(new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1"));
			while (m.find()) {
				count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pageCount = Math.max(1, count);
		invalidate();
	}

	/**
	 * 打开临时文档（.aip）
	 */
	public void openTempFile(String path) {
		openFile(path);
	}

	public void disposeResource() {
		timer.removeCallbacks(padCommit);
	}

	/**
	 * 保存：path 为空时存到打开的文档处，否则先把文档复制到 path；签批节点写在旁边的
	 * "&lt;文件&gt;.nodes.json"（没有签批内容时删除它）
	 */
	public void saveFile(String path) {
		if (filePath == null) {
			return;
		}
		File target = new File(TextUtils.isEmpty(path) ? filePath : path);
		File sidecar = new File(target.getPath() + ".nodes.json");
		try {
			if (!target.getCanonicalPath().equals(new File(filePath).getCanonicalPath())) {
				Files.copy(new File(filePath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			String json = buildNodes();
			if (json.length() > 0) {
				Files.write(sidecar.toPath(), json.getBytes("UTF-8"));
			} else {
				sidecar.delete();
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getCurrPage() {
		return currPage;
	}

	/**
	 * 翻页：delta 为 1 下一页，-1 上一页
	 */
	public void changePage(int delta) {
		currPage = Math.max(0, Math.min(pageCount - 1, currPage + delta));
		invalidate();
	}

	public void freshPDF() {
		postInvalidate();
	}

	public void setScreeanChange(boolean changed) {
		requestLayout();
	}

	/* ---------------- 授权与登录 ---------------- */

	/**
	 * 在线授权：替身没有授权服务器，总是拒绝（不返回 "ok"），不联网
	 */
	public String getLicOnline(String serverUrl, String userId) throws IOException {
		return "error:授权服务不可用，未授权";
	}

	/**
	 * 登录签章服务：替身总是失败，返回 -1
	 */
	public int login(String userName, int type, String password) {
		return -1;
	}

	/* ---------------- 设置 ---------------- */

	public void setMyhandler(Handler handler) {
		this.myHandler = handler;
	}

	/**
	 * 画笔：宽度（像素）与颜色（RGB，不含透明度）
	 */
	public void setPenProp(int width, int color) {
		penWidth = Math.max(1, width);
		penColor = 0xFF000000 | color;
	}

	/**
	 * 当前操作：0 浏览（点按放置印章），4 全屏手写，11 编辑当前节点
	 */
	public void setCurrAction(int action) {
		currAction = action;
	}

	public int getCurrAction() {
		return currAction;
	}

	/**
	 * 节点 name 的值：":PROP:名称:值" 设属性，"" 清空内容（印章则删除），其他为文字内容。
	 * 不是节点的名称是视图设置（字体目录等），替身不用
	 */
	public void setValue(String name, String value) {
		Node node = name == null ? null : nodes.get(name);
		if (node == null) {
			return;
		}
		if (value != null && value.startsWith(":PROP:")) {
			String[] prop = value.substring(6).split(":", 2);
			if (prop.length == 2) {
				node.props.put(prop[0], prop[1]);
			}
		} else if (TextUtils.isEmpty(value)) {
			if ("seal".equals(node.type)) {
				nodes.remove(name);
			}
			node.text = "";
			node.glyphs = new JSONArray();
			node.strokes.clear();
		} else {
			node.text = value;
		}
		invalidate();
	}

	/* ---------------- 节点 ---------------- */

	/** 节点 name，没有则在文字录入区域新建 */
	private Node node(String name, String type) {
		Node node = nodes.get(name);
		if (node == null) {
			Rect r = getLuruText();
			int[] xy = getPageXY(r.left, r.top);
			int[] rb = getPageXY(r.right, r.bottom);
			node = new Node(name, type, currPage, xy[0], xy[1], rb[0] - xy[0], rb[1] - xy[1]);
			nodes.put(name, node);
		}
		return node;
	}

	/**
	 * 激活（没有则新建）区域手写节点
	 */
	public void activeNode(String name) {
		node(name, "hand");
		currNodeName = name;
	}

	/**
	 * 激活（没有则新建）文字批注节点
	 */
	public void activeTextNode(String name) {
		node(name, "text");
		currNodeName = name;
	}

	/**
	 * 插入：type 7 空格、8 换行（加在节点 name 的手写内容后），14 文字批注（第 page 页 x,y,w,h 处）
	 */
	public void insertNote(String name, int type, int page, int x, int y, int w, int h) {
		if (name == null) {
			return;
		}
		if (type == 7 || type == 8) {
			glyph(name, "{\"kind\":\"" + (type == 7 ? "space" : "enter") + "\"}");
		} else {
			nodes.put(name, new Node(name, "text", Math.max(0, Math.min(pageCount - 1, page)), x, y, w, h));
		}
	}

	/**
	 * 删去节点最后一个字
	 */
	public void delNodeText(String name) {
		Node node = name == null ? null : nodes.get(name);
		if (node == null) {
			return;
		}
		if (node.glyphs.length() > 0) {
			node.glyphs.remove(node.glyphs.length() - 1);
		} else if (node.text.length() > 0) {
			node.text = node.text.substring(0, node.text.length() - 1);
		}
	}

	/**
	 * 把手写板取出的一个字（手写板 getNodes() 的结果）贴到节点 name 的末尾
	 */
	public void pasteNodesToArea(String name, String handwriting) {
		if (name != null && !TextUtils.isEmpty(handwriting)) {
			glyph(name, handwriting);
		}
	}

	private void glyph(String name, String json) {
		try {
			node(name, "hand").glyphs.put(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 可用文字框编辑的节点
	 */
	public void setEditNodes(List<String> names) {
		editNodes.clear();
		editNodes.addAll(names);
	}

	/**
	 * 编辑文字的输入框：其中尚未写入的文字也算在当前可编辑节点里
	 */
	public void setEditTextNote(EditText editText) {
		editTextNote = editText;
	}

	/**
	 * 加盖印章：下一次点按文档的位置放置印章，放好后向 Handler 发 10001。证书与密码不用
	 */
	public void addSeal(String sealPath, String certPath, String certPassword, int type) {
		pendingSeal = sealPath == null ? "" : sealPath;
	}

	/**
	 * 撤销：all 为 false 撤去最后一笔，true 清除全部（手写板上的笔迹 / 全屏手写的笔迹）
	 */
	public void undoAll(boolean all) {
		if (amplify) {
			timer.removeCallbacks(padCommit);
			if (all) {
				padStrokes.clear();
			} else if (!padStrokes.isEmpty()) {
				padStrokes.remove(padStrokes.size() - 1);
			}
		} else if (all) {
			for (Node node : strokeHistory) {
				node.strokes.clear();
			}
			strokeHistory.clear();
		} else if (!strokeHistory.isEmpty()) {
			List<Stroke> strokes = strokeHistory.remove(strokeHistory.size() - 1).strokes;
			if (!strokes.isEmpty()) {
				strokes.remove(strokes.size() - 1);
			}
		}
		invalidate();
	}

	/**
	 * 签批内容：手写板为当前的字，文档视图为全部节点（格式见类说明）
	 */
	public String getNodes() {
		try {
			if (amplify) {
				return padStrokes.isEmpty() ? "" : new JSONObject().put("kind", "hand").put("strokes", toJson(padStrokes)).toString();
			}
			return filePath == null ? "error:未打开文档" : buildNodes();
		} catch (JSONException e) {
			return "error:" + e.getMessage();
		}
	}

	private String buildNodes() throws JSONException {
		JSONArray array = new JSONArray();
		for (Node node : nodes.values()) {
			String text = node.text;
			if (node.name.equals(currNodeName) && editNodes.contains(node.name) && editTextNote != null) {
				text += editTextNote.getText().toString();
			}
			if ("seal".equals(node.type) || text.length() > 0 || node.glyphs.length() > 0 || !node.strokes.isEmpty()) {
				array.put(new JSONObject().put("name", node.name).put("type", node.type).put("page", node.page)
						.put("rect", new JSONArray().put(node.x).put(node.y).put(node.w).put(node.h))
						.put("props", new JSONObject(node.props)).put("text", text).put("glyphs", node.glyphs)
						.put("strokes", toJson(node.strokes)));
			}
		}
		return array.length() == 0 ? "" : array.toString();
	}

	private static JSONArray toJson(List<Stroke> strokes) throws JSONException {
		JSONArray array = new JSONArray();
		for (Stroke s : strokes) {
			JSONArray points = new JSONArray();
			for (float p : s.points) {
				points.put((double) p);
			}
			array.put(new JSONObject().put("color", String.format("#%06X", s.color & 0xFFFFFF)).put("width", s.width)
					.put("points", points));
		}
		return array;
	}

	/* ---------------- 坐标 ---------------- */

	/** 页面单位 / 像素 */
	private float scale() {
		return PAGE_WIDTH / (getWidth() > 0 ? getWidth() : 1080);
	}

	/**
	 * 视图坐标转当前页的页面坐标
	 */
	public int[] getPageXY(int x, int y) {
		return new int[] { Math.round(x * scale()), Math.round(y * scale()) };
	}

	/**
	 * 文字录入区域（视图坐标）：页面下部的一条横幅
	 */
	public Rect getLuruText() {
		int w = getWidth() > 0 ? getWidth() : 1080;
		int h = getHeight() > 0 ? getHeight() : 1600;
		return new Rect(w / 10, h * 7 / 10, w * 9 / 10, h * 8 / 10);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (amplify) {
			setMeasuredDimension(resolveSize(padWidth, widthMeasureSpec), resolveSize(padHeight, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/* ---------------- 触摸与笔迹 ---------------- */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean pen = amplify || currAction == ACTION_WRITE;
		float s = amplify ? 1 : scale();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (pen) {
				timer.removeCallbacks(padCommit);
				currentStroke = new Stroke(penColor, penWidth * s);
			}
			// fall through
		case MotionEvent.ACTION_MOVE:
			if (currentStroke != null) {
				currentStroke.points.add(event.getX() * s);
				currentStroke.points.add(event.getY() * s);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (currentStroke != null) {
				currentStroke.points.add(event.getX() * s);
				currentStroke.points.add(event.getY() * s);
				finishStroke();
			} else if (pendingSeal != null && !amplify) {
				placeSeal(getPageXY((int) event.getX(), (int) event.getY()));
			}
			currentStroke = null;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			currentStroke = null;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void finishStroke() {
		if (amplify) {
			padStrokes.add(currentStroke);
			timer.postDelayed(padCommit, 1000);
			return;
		}
		// 每页一个全屏手写节点
		String name = "Write_" + currPage;
		Node node = nodes.get(name);
		if (node == null) {
			node = new Node(name, "write", currPage, 0, 0, (int) PAGE_WIDTH, Math.round(getHeight() * scale()));
			nodes.put(name, node);
		}
		node.strokes.add(currentStroke);
		strokeHistory.add(node);
	}

	private void placeSeal(int[] center) {
		String name = "Seal" + System.currentTimeMillis();
		Node node = new Node(name, "seal", currPage, center[0] - 2000, center[1] - 2000, 4000, 4000);
		node.props.put("SEALFILE", pendingSeal);
		nodes.put(name, node);
		currNodeName = name;
		pendingSeal = null;
		if (myHandler != null) {
			myHandler.sendEmptyMessage(10001);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<Stroke> ink = new ArrayList<Stroke>(padStrokes);
		for (Node node : nodes.values()) {
			if (node.page == currPage) {
				ink.addAll(node.strokes);
			}
		}
		if (currentStroke != null) {
			ink.add(currentStroke);
		}
		float s = amplify ? 1 : scale();
		for (Stroke stroke : ink) {
			paint.setColor(stroke.color);
			paint.setStrokeWidth(stroke.width / s);
			List<Float> p = stroke.points;
			for (int i = 2; i + 1 < p.size(); i += 2) {
				canvas.drawLine(p.get(i - 2) / s, p.get(i - 1) / s, p.get(i) / s, p.get(i + 1) / s, paint);
			}
		}
	}

	private static class Stroke {
		final int color;
		final float width;
		final List<Float> points = new ArrayList<Float>();

		Stroke(int color, float width) {
			this.color = color;
			this.width = width;
		}
	}

	private static class Node {
		final String name;
		final String type;
		final int page, x, y, w, h;
		final LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
		String text = "";
		JSONArray glyphs = new JSONArray();
		final List<Stroke> strokes = new ArrayList<Stroke>();

		Node(String name, String type, int page, int x, int y, int w, int h) {
			this.name = name;
			this.type = type;
			this.page = page;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
	}
}

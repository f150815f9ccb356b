/*
 * Stand-in for the DianJu PDF signing SDK's com.dianju.showpdf.DJContentView, a proprietary SDK that
 * cannot be had. A plain View written from its callers (MOATodoDetailActivity, MOADianJuAction): it
 * shows the document it is given (PDF pages through android.graphics.pdf.PdfRenderer where that
 * works, otherwise a blank page), takes the pen strokes, handwriting, text and seals the toolbar puts
 * on it, and returns them from getNodes() for the submit. There is no signing: the licence server
 * stand-in (getLicOnline) always refuses and login always fails.
 */
package com.dianju.showpdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档签批视图（替身）。
 * <p>
 * 页面坐标以 1/100 毫米为单位，页宽 21000（A4）。签批内容按“节点”保存：
 * <ul>
 * <li>hand：区域手写（手写板写的字逐个贴入，另有空格、换行）；</li>
 * <li>write：全屏手写的笔迹；</li>
 * <li>text：文字批注；</li>
 * <li>seal：印章（只画出，不做数字签名）。</li>
 * </ul>
 * getNodes() 返回这些节点的JSON数组：
 * [{"name","type","page","rect":[x,y,w,h],"props":{..},"text","glyphs":[{"kind":"hand|space|enter",
 * "width","strokes"}],"strokes":[{"color","width","points":[x0,y0,x1,y1,..]}]}]，
 * 没有内容时为 ""，未打开文档时为 "error:..."。
 * <p>
 * 手写板模式（构造参数 amplify 为 true）：用户写完一个字停笔约1秒，向 setMyhandler 的 Handler 发消息，
 * 宿主用 getNodes() 取走这个字（{"type":"hand","width":..,"strokes":[..]}，以板高为1的坐标），
 * 再 undoAll(true) 清板，并把它 pasteNodesToArea 到文档视图的当前节点。
 */
public class DJContentView extends View {
	/**
	 * 当前节点名
	 */
	public String currNodeName;

	private static final int ACTION_WRITE = 4;
	private static final int MSG_NODE_ADDED = 10001;
	private static final int MSG_HANDWRITING = 10002;
	private static final float PAGE_WIDTH = 21000f;
	private static final float DEFAULT_CHAR_HEIGHT = 600f;
	private static final float SEAL_SIZE = 4000f;
	private static final float PT_TO_UNITS = 35.28f;
	private static final long PAD_COMMIT_DELAY = 1000;
	private static final int MAX_SCAN_BYTES = 20 * 1024 * 1024;

	private final boolean amplify;
	private final int padWidth;
	private final int padHeight;
	private final Handler timer = new Handler(Looper.getMainLooper());
	private Handler myHandler;

	private String filePath;
	private ParcelFileDescriptor pfd;
	private PdfRenderer renderer;
	private int pageCount = 0;
	private int currPage = 0;
	private float pageAspect = 297f / 210f;
	private Bitmap pageBitmap;
	private int pageBitmapIndex = -1;

	private final HashMap<String, String> settings = new HashMap<String, String>();
	private final LinkedHashMap<String, Node> nodes = new LinkedHashMap<String, Node>();
	private final List<Node> strokeHistory = new ArrayList<Node>();
	private final List<String> editNodes = new ArrayList<String>();
	private EditText editTextNote;
	private final TextWatcher editWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			invalidate();
		}
	};

	private int penWidth = 3;
	private int penColor = Color.BLACK;
	private int currAction = 0;
	private final List<Stroke> padStrokes = new ArrayList<Stroke>();
	private Stroke currentStroke;
	private Node strokeNode;
	private Rect luruRect;
	private String pendingSeal;
	private String pendingCert;
	private int pendingSealType;
	private boolean screenChanged = true;
	private final RectF pageRect = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY;
	private boolean moved;

	private final Runnable padCommit = new Runnable() {
		@Override
		public void run() {
			if (!padStrokes.isEmpty() && myHandler != null) {
				myHandler.sendEmptyMessage(MSG_HANDWRITING);
			}
		}
	};

	public DJContentView(Context context) {
		super(context);
		this.amplify = false;
		this.padWidth = 0;
		this.padHeight = 0;
	}

	/**
	 * 手写板（amplify 为 true）或固定大小的视图；最后一个参数只为与调用方一致，替身只有一种板样式
	 */
	public DJContentView(Context context, boolean amplify, int width, int height, int style) {
		super(context);
		this.amplify = amplify;
		this.padWidth = width;
		this.padHeight = height;
	}

	/* ---------------- 文档 ---------------- */

	public void openFile(String path) {
		open(path);
	}

	/**
	 * 打开临时文档（.aip 等）；替身不能渲染，显示空白页
	 */
	public void openTempFile(String path) {
		open(path);
	}

	private void open(String path) {
		disposeResource();
		filePath = path;
		nodes.clear();
		strokeHistory.clear();
		currNodeName = null;
		currPage = 0;
		pageCount = 1;
		pageAspect = 297f / 210f;
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile()) {
			invalidate();
			return;
		}
		try {
			pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(pfd);
			pageCount = Math.max(1, renderer.getPageCount());
			PdfRenderer.Page page = renderer.openPage(0);
			if (page.getWidth() > 0) {
				pageAspect = (float) page.getHeight() / page.getWidth();
			}
			page.close();
		} catch (Throwable e) {
			// 不是PDF或本机不能渲染：按文档中的页对象数翻页，页面留白
			closeRenderer();
			pageCount = countPdfPages(file);
		}
		screenChanged = true;
		invalidate();
	}

	private static int countPdfPages(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int size = (int) Math.min(file.length(), MAX_SCAN_BYTES);
			byte[] buffer = new byte[size];
			int read = 0;
			while (read < size) {
				int n = in.read(buffer, read, size - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			Matcher m = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(new String(buffer, 0, read, "ISO-8859-1"));
			int count = 0;
			while (m.find()) {
				count++;
			}
			return Math.max(1, count);
		} catch (IOException e) {
			return 1;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void closeRenderer() {
		if (renderer != null) {
			try {
				renderer.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			renderer = null;
		}
		if (pfd != null) {
			try {
				pfd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			pfd = null;
		}
	}

	/**
	 * 释放文档渲染资源；已签批的内容仍在，可 saveFile/getNodes
	 */
	public void disposeResource() {
		timer.removeCallbacks(padCommit);
		closeRenderer();
		if (pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		pageBitmapIndex = -1;
	}

	/**
	 * 保存：path 为空时存到打开的文档处，否则先把文档复制到 path；签批节点写在旁边的
	 * "&lt;文件&gt;.nodes.json"（没有签批内容时删除它）
	 */
	public void saveFile(String path) {
		if (filePath == null) {
			return;
		}
		String target = TextUtils.isEmpty(path) ? filePath : path;
		try {
			File source = new File(filePath);
			File dest = new File(target);
			if (source.isFile() && !dest.getCanonicalPath().equals(source.getCanonicalPath())) {
				copyFile(source, dest);
			}
			File sidecar = new File(target + ".nodes.json");
			String json = buildNodes();
			if (json.length() > 0) {
				OutputStream out = new FileOutputStream(sidecar);
				try {
					out.write(json.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			} else if (sidecar.exists()) {
				sidecar.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copyFile(File source, File dest) throws IOException {
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(source);
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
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
		int page = Math.max(0, Math.min(pageCount - 1, currPage + delta));
		if (page != currPage) {
			currPage = page;
			pageBitmapIndex = -1;
			invalidate();
		}
	}

	/**
	 * 重新布局并重画
	 */
	public void freshPDF() {
		screenChanged = true;
		postInvalidate();
	}

	public void setScreeanChange(boolean changed) {
		screenChanged = changed;
		pageBitmapIndex = -1;
		requestLayout();
		invalidate();
	}

	/* ---------------- 授权与登录 ---------------- */

	/**
	 * 在线授权：替身没有授权服务器，总是拒绝（不返回 "ok"），不联网
	 */
	public String getLicOnline(String serverUrl, String userId) throws ClientProtocolException, IOException {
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
	 * 当前操作：0 浏览（点按定位文字区域、放置印章），4 全屏手写，11 编辑当前节点
	 */
	public void setCurrAction(int action) {
		currAction = action;
	}

	public int getCurrAction() {
		return currAction;
	}

	/**
	 * name 为节点时：":PROP:名称:值" 设属性，"" 清空内容（印章则删除），其他为文字内容；
	 * 否则作为视图设置保存
	 */
	public void setValue(String name, String value) {
		if (name == null) {
			return;
		}
		Node node = nodes.get(name);
		if (node == null) {
			settings.put(name, value);
			return;
		}
		if (value != null && value.startsWith(":PROP:")) {
			String rest = value.substring(":PROP:".length());
			int index = rest.indexOf(':');
			if (index > 0) {
				node.props.put(rest.substring(0, index), rest.substring(index + 1));
			}
		} else if (TextUtils.isEmpty(value)) {
			if ("seal".equals(node.type)) {
				nodes.remove(name);
				if (name.equals(currNodeName)) {
					currNodeName = null;
				}
			} else {
				node.text = "";
				node.glyphs.clear();
				node.strokes.clear();
			}
			strokeHistory.remove(node);
		} else {
			node.text = value;
		}
		invalidate();
	}

	/* ---------------- 节点 ---------------- */

	private static String timeName(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	private Node createNode(String name, String type) {
		Node node = new Node();
		node.name = name;
		node.type = type;
		node.page = currPage;
		int[] xy = getPageXY(getLuruText().left, getLuruText().top);
		int[] rb = getPageXY(getLuruText().right, getLuruText().bottom);
		node.x = xy[0];
		node.y = xy[1];
		node.w = Math.max(1, rb[0] - xy[0]);
		node.h = Math.max(1, rb[1] - xy[1]);
		nodes.put(name, node);
		return node;
	}

	private Node handNode(String name) {
		Node node = nodes.get(name);
		if (node == null) {
			node = createNode(name, "hand");
		}
		return node;
	}

	/**
	 * 激活（没有则在文字区域新建）区域手写节点
	 */
	public void activeNode(String name) {
		if (name == null) {
			return;
		}
		handNode(name);
		currNodeName = name;
		invalidate();
	}

	/**
	 * 激活（没有则在文字区域新建）文字批注节点
	 */
	public void activeTextNode(String name) {
		if (name == null) {
			return;
		}
		if (!nodes.containsKey(name)) {
			createNode(name, "text");
		}
		currNodeName = name;
		invalidate();
	}

	/**
	 * 插入：type 7 空格、8 换行（加在节点 name 的手写内容后），14 文字批注（第 page 页 x,y,w,h 处），
	 * 其他类型在该处建一个空批注
	 */
	public void insertNote(String name, int type, int page, int x, int y, int w, int h) {
		if (name == null) {
			return;
		}
		if (type == 7 || type == 8) {
			Glyph glyph = new Glyph();
			glyph.kind = type == 7 ? "space" : "enter";
			handNode(name).glyphs.add(glyph);
		} else {
			Node node = nodes.get(name);
			if (node == null) {
				node = new Node();
				node.name = name;
				node.type = type == 14 ? "text" : "note";
				nodes.put(name, node);
			}
			node.page = Math.max(0, Math.min(pageCount - 1, page));
			node.x = x;
			node.y = y;
			node.w = w;
			node.h = h;
		}
		invalidate();
	}

	/**
	 * 删去节点最后一个字
	 */
	public void delNodeText(String name) {
		Node node = name == null ? null : nodes.get(name);
		if (node == null) {
			return;
		}
		if (!node.glyphs.isEmpty()) {
			node.glyphs.remove(node.glyphs.size() - 1);
		} else if (node.text.length() > 0) {
			node.text = node.text.substring(0, node.text.length() - 1);
		}
		invalidate();
	}

	/**
	 * 把手写板取出的一个字（手写板 getNodes() 的结果）贴到节点 name 的末尾
	 */
	public void pasteNodesToArea(String name, String handwriting) {
		if (name == null || TextUtils.isEmpty(handwriting)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(handwriting);
			Glyph glyph = new Glyph();
			glyph.kind = "hand";
			glyph.width = (float) json.optDouble("width", 1);
			JSONArray strokes = json.optJSONArray("strokes");
			if (strokes != null) {
				for (int i = 0; i < strokes.length(); i++) {
					glyph.strokes.add(Stroke.fromJson(strokes.getJSONObject(i)));
				}
			}
			handNode(name).glyphs.add(glyph);
			invalidate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 可用文字框编辑的节点
	 */
	public void setEditNodes(List<String> names) {
		editNodes.clear();
		if (names != null) {
			editNodes.addAll(names);
		}
	}

	/**
	 * 编辑文字的输入框：输入中的文字预览在当前节点中
	 */
	public void setEditTextNote(EditText editText) {
		if (editTextNote != null) {
			editTextNote.removeTextChangedListener(editWatcher);
		}
		editTextNote = editText;
		if (editText != null) {
			editText.addTextChangedListener(editWatcher);
		}
	}

	/**
	 * 加盖印章：下一次点按文档的位置放置印章，放好后向 Handler 发 10001。
	 * 替身不做数字签名，证书密码不保存
	 */
	public void addSeal(String sealPath, String certPath, String certPassword, int type) {
		pendingSeal = sealPath == null ? "" : sealPath;
		pendingCert = certPath;
		pendingSealType = type;
	}

	private void placeSeal(float x, float y) {
		int[] center = getPageXY((int) x, (int) y);
		String name = timeName("Seal");
		Node node = new Node();
		node.name = name;
		node.type = "seal";
		node.page = currPage;
		node.x = (int) (center[0] - SEAL_SIZE / 2);
		node.y = (int) (center[1] - SEAL_SIZE / 2);
		node.w = (int) SEAL_SIZE;
		node.h = (int) SEAL_SIZE;
		node.props.put("SEALFILE", pendingSeal);
		if (pendingCert != null) {
			node.props.put("CERTFILE", pendingCert);
		}
		node.props.put("SEALTYPE", String.valueOf(pendingSealType));
		node.props.put("SIGNED", "0");
		nodes.put(name, node);
		currNodeName = name;
		pendingSeal = null;
		pendingCert = null;
		invalidate();
		if (myHandler != null) {
			myHandler.sendEmptyMessage(MSG_NODE_ADDED);
		}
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
			Iterator<Node> it = nodes.values().iterator();
			while (it.hasNext()) {
				if ("write".equals(it.next().type)) {
					it.remove();
				}
			}
			strokeHistory.clear();
		} else if (!strokeHistory.isEmpty()) {
			Node node = strokeHistory.remove(strokeHistory.size() - 1);
			if (!node.strokes.isEmpty()) {
				node.strokes.remove(node.strokes.size() - 1);
			}
		}
		invalidate();
	}

	/**
	 * 签批内容：手写板为当前的字，文档视图为全部节点（格式见类说明）
	 */
	public String getNodes() {
		if (amplify) {
			return buildPadGlyph();
		}
		if (filePath == null) {
			return "error:未打开文档";
		}
		return buildNodes();
	}

	private String buildPadGlyph() {
		if (padStrokes.isEmpty()) {
			return "";
		}
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
		for (Stroke s : padStrokes) {
			for (int i = 0; i < s.size; i += 2) {
				minX = Math.min(minX, s.points[i]);
				maxX = Math.max(maxX, s.points[i]);
			}
		}
		float unit = getHeight() > 0 ? getHeight() : (padHeight > 0 ? padHeight : 1);
		try {
			JSONObject json = new JSONObject();
			json.put("type", "hand");
			json.put("width", Math.max(0.1, (maxX - minX) / unit));
			JSONArray strokes = new JSONArray();
			for (Stroke s : padStrokes) {
				Stroke n = new Stroke(s.color, s.width / unit);
				for (int i = 0; i < s.size; i += 2) {
					n.add((s.points[i] - minX) / unit, s.points[i + 1] / unit);
				}
				strokes.put(n.toJson());
			}
			json.put("strokes", strokes);
			return json.toString();
		} catch (JSONException e) {
			return "error:" + e.getMessage();
		}
	}

	private String buildNodes() {
		try {
			JSONArray array = new JSONArray();
			for (Node node : nodes.values()) {
				if (node.isEmpty()) {
					continue;
				}
				array.put(node.toJson());
			}
			return array.length() == 0 ? "" : array.toString();
		} catch (JSONException e) {
			return "error:" + e.getMessage();
		}
	}

	/* ---------------- 坐标 ---------------- */

	private void layoutPage() {
		int w = getWidth() > 0 ? getWidth() : (padWidth > 0 ? padWidth : 1080);
		int h = getHeight() > 0 ? getHeight() : (padHeight > 0 ? padHeight : 1600);
		float margin = 8;
		float pw = Math.max(1, w - 2 * margin);
		float ph = pw * pageAspect;
		if (ph > h - 2 * margin && h > 2 * margin) {
			ph = h - 2 * margin;
			pw = ph / pageAspect;
		}
		float left = (w - pw) / 2;
		pageRect.set(left, margin, left + pw, margin + ph);
		screenChanged = false;
	}

	private float scale() {
		if (screenChanged || pageRect.width() <= 0) {
			layoutPage();
		}
		return pageRect.width() / PAGE_WIDTH;
	}

	/**
	 * 视图坐标转当前页的页面坐标
	 */
	public int[] getPageXY(int x, int y) {
		float scale = scale();
		return new int[] { Math.round((x - pageRect.left) / scale), Math.round((y - pageRect.top) / scale) };
	}

	private float toViewX(float pageX) {
		return pageRect.left + pageX * scale();
	}

	private float toViewY(float pageY) {
		return pageRect.top + pageY * scale();
	}

	/**
	 * 文字录入区域（视图坐标）：最近点按处所在的一条横幅，未点按时在页面下部
	 */
	public Rect getLuruText() {
		scale();
		if (luruRect == null) {
			return new Rect((int) (pageRect.left + pageRect.width() * 0.1f),
					(int) (pageRect.top + pageRect.height() * 0.72f),
					(int) (pageRect.left + pageRect.width() * 0.9f),
					(int) (pageRect.top + pageRect.height() * 0.8f));
		}
		return new Rect(luruRect);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		screenChanged = true;
		pageBitmapIndex = -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (padWidth > 0 && padHeight > 0) {
			setMeasuredDimension(resolveSize(padWidth, widthMeasureSpec), resolveSize(padHeight, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/* ---------------- 触摸 ---------------- */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		boolean pen = amplify || currAction == ACTION_WRITE;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			moved = false;
			if (pen) {
				timer.removeCallbacks(padCommit);
				currentStroke = new Stroke(penColor, penWidth);
				addPoint(x, y);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) {
				moved = true;
			}
			if (pen && currentStroke != null) {
				addPoint(x, y);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pen && currentStroke != null) {
				addPoint(x, y);
				finishStroke();
			} else if (!moved) {
				tap(x, y);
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

	private void addPoint(float x, float y) {
		if (amplify) {
			currentStroke.add(x, y);
		} else {
			int[] p = getPageXY((int) x, (int) y);
			currentStroke.add(p[0], p[1]);
		}
	}

	private void finishStroke() {
		if (amplify) {
			padStrokes.add(currentStroke);
			timer.postDelayed(padCommit, PAD_COMMIT_DELAY);
			return;
		}
		if (strokeNode == null || !nodes.containsValue(strokeNode) || strokeNode.page != currPage) {
			strokeNode = null;
			for (Node node : nodes.values()) {
				if ("write".equals(node.type) && node.page == currPage) {
					strokeNode = node;
				}
			}
			if (strokeNode == null) {
				strokeNode = new Node();
				strokeNode.name = timeName("Write") + "_" + currPage;
				strokeNode.type = "write";
				strokeNode.page = currPage;
				strokeNode.w = (int) PAGE_WIDTH;
				strokeNode.h = (int) (PAGE_WIDTH * pageAspect);
				nodes.put(strokeNode.name, strokeNode);
			}
		}
		strokeNode.strokes.add(currentStroke);
		strokeHistory.add(strokeNode);
	}

	private void tap(float x, float y) {
		if (amplify || !pageRect.contains(x, y)) {
			return;
		}
		if (pendingSeal != null) {
			placeSeal(x, y);
			return;
		}
		int half = (int) (pageRect.height() * 0.04f);
		luruRect = new Rect((int) (pageRect.left + pageRect.width() * 0.1f), (int) y - half,
				(int) (pageRect.left + pageRect.width() * 0.9f), (int) y + half);
		invalidate();
	}

	/* ---------------- 绘制 ---------------- */

	private void renderPage() {
		if (renderer == null || pageBitmapIndex == currPage || pageRect.width() <= 0) {
			return;
		}
		try {
			if (pageBitmap != null) {
				pageBitmap.recycle();
				pageBitmap = null;
			}
			PdfRenderer.Page page = renderer.openPage(currPage);
			int bw = (int) Math.min(pageRect.width(), 1600);
			int bh = Math.max(1, (int) (bw * pageAspect));
			pageBitmap = Bitmap.createBitmap(Math.max(1, bw), bh, Bitmap.Config.ARGB_8888);
			pageBitmap.eraseColor(Color.WHITE);
			page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			page.close();
			pageBitmapIndex = currPage;
		} catch (Throwable e) {
			pageBitmap = null;
			pageBitmapIndex = currPage;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (amplify) {
			drawPad(canvas);
			return;
		}
		scale();
		canvas.drawColor(Color.rgb(0xDD, 0xDD, 0xDD));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRect(pageRect, paint);
		renderPage();
		if (pageBitmap != null) {
			canvas.drawBitmap(pageBitmap, null, pageRect, null);
		} else {
			paint.setColor(Color.GRAY);
			paint.setTextSize(Math.max(12, pageRect.width() / 30));
			paint.setTextAlign(Paint.Align.CENTER);
			String name = filePath == null ? "未打开文档" : new File(filePath).getName();
			canvas.drawText(name, pageRect.centerX(), pageRect.centerY(), paint);
			paint.setTextAlign(Paint.Align.LEFT);
		}
		for (Node node : nodes.values()) {
			if (node.page == currPage) {
				drawNode(canvas, node);
			}
		}
		if (currentStroke != null) {
			drawStroke(canvas, currentStroke, pageRect.left, pageRect.top, scale(), 1f);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(Math.max(12, pageRect.width() / 40));
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText((currPage + 1) + "/" + Math.max(1, pageCount), pageRect.right - 8, pageRect.bottom - 8, paint);
		paint.setTextAlign(Paint.Align.LEFT);
	}

	private void drawPad(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
		for (Stroke s : padStrokes) {
			drawStroke(canvas, s, 0, 0, 1f, 1f);
		}
		if (currentStroke != null) {
			drawStroke(canvas, currentStroke, 0, 0, 1f, 1f);
		}
	}

	/**
	 * 画一笔：点坐标乘 scale 加偏移，线宽乘 widthScale
	 */
	private void drawStroke(Canvas canvas, Stroke stroke, float offsetX, float offsetY, float scale, float widthScale) {
		if (stroke.size < 2) {
			return;
		}
		Path path = new Path();
		path.moveTo(offsetX + stroke.points[0] * scale, offsetY + stroke.points[1] * scale);
		for (int i = 2; i < stroke.size; i += 2) {
			path.lineTo(offsetX + stroke.points[i] * scale, offsetY + stroke.points[i + 1] * scale);
		}
		if (stroke.size == 2) {
			path.lineTo(offsetX + stroke.points[0] * scale + 0.5f, offsetY + stroke.points[1] * scale);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(stroke.color);
		paint.setStrokeWidth(Math.max(1, stroke.width * widthScale));
		canvas.drawPath(path, paint);
	}

	private void drawNode(Canvas canvas, Node node) {
		float scale = scale();
		if ("write".equals(node.type)) {
			for (Stroke s : node.strokes) {
				drawStroke(canvas, s, pageRect.left, pageRect.top, scale, 1f);
			}
		} else if ("hand".equals(node.type)) {
			float charH = node.charHeight() * scale;
			float left = toViewX(node.x);
			float right = toViewX(node.x + node.w);
			float cx = left;
			float cy = toViewY(node.y);
			for (Glyph glyph : node.glyphs) {
				if ("enter".equals(glyph.kind)) {
					cx = left;
					cy += charH * 1.2f;
					continue;
				}
				float advance = "space".equals(glyph.kind) ? charH * 0.5f : Math.max(glyph.width, 0.3f) * charH + charH * 0.1f;
				if (cx + advance > right && cx > left) {
					cx = left;
					cy += charH * 1.2f;
				}
				for (Stroke s : glyph.strokes) {
					drawStroke(canvas, s, cx, cy, charH, charH);
				}
				cx += advance;
			}
			if (node.name.equals(currNodeName)) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				paint.setColor(Color.rgb(0x2D, 0x7B, 0xE5));
				canvas.drawRect(left, toViewY(node.y), right, Math.max(cy + charH, toViewY(node.y + node.h)), paint);
			}
		} else if ("text".equals(node.type) || "note".equals(node.type)) {
			String text = node.text;
			boolean editing = node.name.equals(currNodeName) && editNodes.contains(node.name) && editTextNote != null;
			if (editing) {
				text = text + editTextNote.getText().toString();
			}
			float fontSize = node.fontSize() * scale;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(editing ? Color.rgb(0x2D, 0x7B, 0xE5) : Color.BLACK);
			paint.setTextSize(Math.max(8, fontSize));
			float left = toViewX(node.x);
			float right = Math.max(left + paint.getTextSize(), toViewX(node.x + node.w));
			float y = toViewY(node.y) + paint.getTextSize();
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\n' || paint.measureText(line.toString() + c) > right - left) {
					canvas.drawText(line.toString(), left, y, paint);
					y += paint.getTextSize() * 1.2f;
					line.setLength(0);
					if (c == '\n') {
						continue;
					}
				}
				line.append(c);
			}
			canvas.drawText(line.toString(), left, y, paint);
		} else if ("seal".equals(node.type)) {
			RectF rect = new RectF(toViewX(node.x), toViewY(node.y), toViewX(node.x + node.w), toViewY(node.y + node.h));
			Bitmap seal = null;
			String sealFile = node.props.get("SEALFILE");
			if (!TextUtils.isEmpty(sealFile) && new File(sealFile).isFile()) {
				seal = BitmapFactory.decodeFile(sealFile);
			}
			if (seal != null) {
				canvas.drawBitmap(seal, null, rect, null);
				seal.recycle();
			} else {
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(Math.max(2, rect.width() / 25));
				canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(rect.width() / 4);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText("印章", rect.centerX(), rect.centerY() + rect.width() / 10, paint);
				paint.setTextAlign(Paint.Align.LEFT);
			}
		}
	}

	/* ---------------- 数据 ---------------- */

	private static class Stroke {
		final int color;
		final float width;
		float[] points = new float[32];
		int size = 0;

		Stroke(int color, float width) {
			this.color = color;
			this.width = width;
		}

		void add(float x, float y) {
			if (size + 2 > points.length) {
				float[] bigger = new float[points.length * 2];
				System.arraycopy(points, 0, bigger, 0, size);
				points = bigger;
			}
			points[size++] = x;
			points[size++] = y;
		}

		JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("color", String.format("#%06X", color & 0xFFFFFF));
			json.put("width", width);
			JSONArray array = new JSONArray();
			for (int i = 0; i < size; i++) {
				array.put((double) points[i]);
			}
			json.put("points", array);
			return json;
		}

		static Stroke fromJson(JSONObject json) {
			int color = Color.BLACK;
			try {
				color = Color.parseColor(json.optString("color", "#000000"));
			} catch (IllegalArgumentException e) {
				// 颜色不可读时用黑色
			}
			Stroke stroke = new Stroke(color, (float) json.optDouble("width", 0.05));
			JSONArray array = json.optJSONArray("points");
			if (array != null) {
				for (int i = 0; i + 1 < array.length(); i += 2) {
					stroke.add((float) array.optDouble(i), (float) array.optDouble(i + 1));
				}
			}
			return stroke;
		}
	}

	private static class Glyph {
		String kind;
		float width = 1f;
		final List<Stroke> strokes = new ArrayList<Stroke>();
	}

	private static class Node {
		String name;
		String type;
		int page;
		int x, y, w, h;
		final LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
		String text = "";
		final List<Glyph> glyphs = new ArrayList<Glyph>();
		final List<Stroke> strokes = new ArrayList<Stroke>();

		boolean isEmpty() {
			return !"seal".equals(type) && text.length() == 0 && glyphs.isEmpty() && strokes.isEmpty();
		}

		/**
		 * 手写字高：HWCHARFORMAT 的第三项，缺省 600
		 */
		float charHeight() {
			String format = props.get("HWCHARFORMAT");
			if (format != null) {
				String[] parts = format.split(",");
				if (parts.length > 2) {
					try {
						float value = Float.parseFloat(parts[2].trim());
						if (value > 0) {
							return value;
						}
					} catch (NumberFormatException e) {
						// 用缺省字高
					}
				}
			}
			return DEFAULT_CHAR_HEIGHT;
		}

		/**
		 * 文字大小（页面单位）：FONTSIZE 磅数，缺省 14 磅
		 */
		float fontSize() {
			float pt = 14;
			String size = props.get("FONTSIZE");
			if (size != null) {
				try {
					pt = Float.parseFloat(size.trim());
				} catch (NumberFormatException e) {
					// 用缺省字号
				}
			}
			return pt * PT_TO_UNITS;
		}

		JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("name", name);
			json.put("type", type);
			json.put("page", page);
			json.put("rect", new JSONArray().put(x).put(y).put(w).put(h));
			json.put("props", new JSONObject(props));
			json.put("text", text);
			JSONArray glyphArray = new JSONArray();
			for (Glyph glyph : glyphs) {
				JSONObject g = new JSONObject();
				g.put("kind", glyph.kind);
				if ("hand".equals(glyph.kind)) {
					g.put("width", glyph.width);
					JSONArray s = new JSONArray();
					for (Stroke stroke : glyph.strokes) {
						s.put(stroke.toJson());
					}
					g.put("strokes", s);
				}
				glyphArray.put(g);
			}
			json.put("glyphs", glyphArray);
			JSONArray strokeArray = new JSONArray();
			for (Stroke stroke : strokes) {
				strokeArray.put(stroke.toJson());
			}
			json.put("strokes", strokeArray);
			return json;
		}
	}
}

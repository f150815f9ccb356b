/*
 * Builds the inflated signing toolbar around a DJContentView document view and turns its button
 * presses into numbered operation codes that are passed to the hosting Activity through
 * dianjuOperateAct.OperatedjContentView. The constructor copies the files under the "dianju" asset
 * folder to external storage and shows only the mode buttons named in the static WriteTypes. It
 * also wires every listener. On the first pre-draw of the write area it adds an enlarged
 * handwriting pad, whose handler forwards each finished stroke node as a write, space or enter
 * operation. setBottomBtns disables the button of the current mode, and the full-screen undo and
 * clear buttons read that disabled state to decide whether to act.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianju.showpdf.DJContentView;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.utils.DensityUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

/**
 * Receives clicks for every toolbar button, and a single onClick tells them apart by comparing the
 * clicked view with the stored fields.
 */
public class MOADianJuAction implements View.OnClickListener{		
						
	
	/**
	 * 签批类型.1:手写全屏签批，2：区域签批
	 */
	public static final int QianPiType_FullScrrenNode=1;
	public static final int QianPiType_AipAreaNode=2;
	/**
	 * 典聚操作中的 区域签批，插入空格等操作类型
	 */
	public static final int OperateType_Write=1;
	public static final int OperateType_Space=2;
	public static final int OperateType_Enter=3;
	public static final int OperateType_WriteStats=4;
	public static final int OperateType_Delete=5;
	public static final int OperateType_CatStats=6;
	public static final int OperateType_SetStats=7;
	public static final int OperateType_Create=8;
	public static final int OperateType_Clean=9;
	public static final int OperateType_WordIntoContent=10;
	public static final int OperateType_KeyCode=11;
	public static final int OperateType_FullScrWrite=12;
	public static final int OperateType_Gaizhang=13;
	public static final int OperateType_NextPage=14;
	public static final int OperateType_ProPage=15;
	/**
	 * Read with contains() only in the constructor, so it must be set before construction. For
	 * example, "areawrite,gaizhang" makes only the area-write and seal buttons visible.
	 */
	public static String WriteTypes = "";
	/**
	 * 区域签批
	 */
	public static final String WriteType_AreaWrite="areawrite";
	/**
	 * 全屏签批
	 */
	public static final String WriteType_FullWrite = "fullwrite";
	/**
	 * 盖章
	 */
	public static final String WriteType_GaiZhang = "gaizhang";
	/**
	 * 关键字批注
	 */
	public static final String WriteType_KeyCode = "keycodewrite";
	
	Context context;
	DJContentView contentView;
	/**
	 * The constructor's context cast to the callback interface; every operation code and parameter
	 * map goes through it.
	 */
	public dianjuOperateAct moperateAct;
	/**
	 * Registered with the main contentView in the constructor, so the view's messages, including
	 * 10001, reach MyHandle.
	 */
	MyHandle myHandlel = new MyHandle();
	//buttons
	LinearLayout linAreaWrite,linSetting,linCat,linKeycode,linfullscrWrite,linGaizhang;
	LinearLayout linNextPage,linProPage;
	public LinearLayout linFullWriteBtns;
	Button btnF_back,btnF_clearn;
	TextView tvWrite,tvCat,tvSetting;
	ImageView ivWrite,ivCat,ivSetting;
	public EditText etKeyCode;
	
	//Area write buttons
	LinearLayout linOperateBtns,linOperateArea;
	Button btnCreate,btnDelete,btnSpace,btnEnter,btnClean ;
	
	
	LinearLayout	linWriteArea;
	LinearLayout lin_signtype;
	public String wordnodename;
	public View operationView;
	public MOADianJuAction(Context mcontext,DJContentView mcon){
		contentView = mcon;
		contentView.setMyhandler(myHandlel);
		//签批总操作区
		moperateAct = (dianjuOperateAct)mcontext;
		operationView = LayoutInflater.from(mcontext).inflate(R.layout.moa_todo_dianju_layout, null);
		//加载签章证书到手机
        context = mcontext;
        try {
			// The target folder is created first because saveTo opens a FileOutputStream, and that
			// fails if the parent folder is missing.
			File file = new File(Environment.getExternalStorageDirectory()+File.separator + "dianju");
			if (!file.exists()) {
				file.mkdirs();
			}
			// 取得assets目录下的所有文件及目录名
			String[] fileNames = context.getAssets().list("dianju");
			// An IOException while listing or copying is only logged, so construction continues
			// even when the seal files are absent.
			copyFiles(fileNames);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("dianju", "获取assets资源错误！");
		}
        screenHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
        // One third of the screen height; for example, 1920 px gives 640.
        keyHeight = screenHeight / 3;
        //布局变化时刷新PDF
        operationView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				contentView.freshPDF();
			}
		});
        
		//设置线性布局需要的变量初始化
        lin_signtype = (LinearLayout)operationView.findViewById(R.id.lin_signtype);
        linNextPage = (LinearLayout)operationView.findViewById(R.id.lin_nextPage);
        linProPage = (LinearLayout)operationView.findViewById(R.id.lin_propage);
		linFullWriteBtns = (LinearLayout)operationView.findViewById(R.id.linfullwritebackBtn);
		linCat = (LinearLayout)operationView.findViewById(R.id.linCat);
		linAreaWrite = (LinearLayout)operationView.findViewById(R.id.linAreaWrite);
		linSetting = (LinearLayout)operationView.findViewById(R.id.linSetting);
		linfullscrWrite = (LinearLayout)operationView.findViewById(R.id.linfullscrWrite);
		linGaizhang = (LinearLayout)operationView.findViewById(R.id.lingaizhang);
		linKeycode = (LinearLayout)operationView.findViewById(R.id.linKeyCode);
		
		// Substring checks, so one WriteTypes string can enable several buttons; any button not
		// matched keeps its layout visibility.
		if(WriteTypes.contains(WriteType_AreaWrite)){
			//区域签批
			linAreaWrite.setVisibility(View.VISIBLE);
		}
		if(WriteTypes.contains(WriteType_FullWrite)){
			//全屏签批
			linfullscrWrite.setVisibility(View.VISIBLE);
		}
		if(WriteTypes.contains(WriteType_GaiZhang)){
			//盖章
			linGaizhang.setVisibility(View.VISIBLE);
		}
		if(WriteTypes.contains(WriteType_KeyCode)){
			//关键字批注
			linKeycode.setVisibility(View.VISIBLE);
		}
		
		linProPage.setOnClickListener(this);
		linNextPage.setOnClickListener(this);
		//撤销与清除按钮
		btnF_back = (Button)operationView.findViewById(R.id.btn_back);
		btnF_clearn = (Button)operationView.findViewById(R.id.btn_clean);
		btnF_clearn.setOnClickListener(this);
		btnF_back.setOnClickListener(this);
		tvWrite = (TextView)operationView.findViewById(R.id.tvWrite);
		tvCat = (TextView)operationView.findViewById(R.id.tvCat);
		tvSetting = (TextView)operationView.findViewById(R.id.tvSetting);
		ivWrite = (ImageView)operationView.findViewById(R.id.ivWrite);
		ivCat =  (ImageView)operationView.findViewById(R.id.ivCat);
		btnCreate = (Button)operationView.findViewById(R.id.btncreate);
		btnClean = (Button)operationView.findViewById(R.id.btnClean);
		btnEnter = (Button)operationView.findViewById(R.id.btnEnter);
		btnSpace = (Button)operationView.findViewById(R.id.btnSpace);
		btnDelete = (Button)operationView.findViewById(R.id.btnDelete);
		//键盘输入
		etKeyCode = (EditText)operationView.findViewById(R.id.et_KeyCode);
		//画板布局				
		linWriteArea = (LinearLayout)operationView.findViewById(R.id.linWriteArea);
		linOperateArea = (LinearLayout)operationView.findViewById(R.id.linOperateArea);		
		// The operate area stays hidden until a mode button in onClick makes it visible.
		linOperateArea.setVisibility(View.GONE);
		linOperateBtns = (LinearLayout)operationView.findViewById(R.id.linOperateBtns);
		
		//区域签批按钮
		btnClean.setOnClickListener(this);
		btnCreate.setOnClickListener(this);
		btnEnter.setOnClickListener(this);
		btnSpace.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		//区域签批、设置签批笔迹
		linAreaWrite.setOnClickListener(this);
		linSetting.setOnClickListener(this);
		//查看笔迹
		linCat.setOnClickListener(this);
		//关键字批注
		linKeycode.setOnClickListener(this);
		//盖章、全屏签批、
		linGaizhang.setOnClickListener(this);
		linfullscrWrite.setOnClickListener(this);		
		//关键字写入
		etKeyCode.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {						
				// IME actions can arrive with a null KeyEvent, so the event is null-checked before
				// its key code is read.
				if(actionId==EditorInfo.IME_ACTION_DONE ||
						(event!=null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
			      //写入	   
					String wordvalue = etKeyCode.getText().toString();
					HashMap<String, Object> params1 = new HashMap<String, Object>();
					params1.put("write_nodevalue", wordvalue);
					// Sends the typed text under "write_nodevalue", then empties the field so the
					// next entry starts fresh.
					moperateAct.OperatedjContentView(OperateType_WordIntoContent, params1);
					etKeyCode.setText("");
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		
		//区域签批
		ViewTreeObserver vto2 = linWriteArea.getViewTreeObserver();  
		vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
          
    	    @Override  
    	    public boolean onPreDraw() { 
    	    	// The flag makes the pad be created and added only once, even though this listener
    	    	// runs on every pre-draw.
    	    	if(isAmplifyListener)
    	    	{
    		    	if(amplifycontentView == null)
    		    	{
    		    		//申请手写版放大视图
    		        	WindowManager wm = (WindowManager)mcontext .getSystemService(Context.WINDOW_SERVICE);
    		        	int width = wm.getDefaultDisplay().getWidth();
    		        	// The pad spans the screen width and is 200 dp converted to pixels minus
    		        	// 20 pixels high.
    		        	amplifycontentView = new DJContentView(mcontext, true,
    		        			width,
    		        			DensityUtil.dip2px(context, 200)-20,
    		        			0);
    		        	// Alpha 0 makes the pad background fully transparent.
    		        	amplifycontentView.setBackgroundColor(Color.argb(0, 255,
    							250, 227));
    		        	amplifycontentView.setPenProp(8, 0);
    		        	try {
    		        		String licok = amplifycontentView.getLicOnline("http://www.dianju.cn:9239", MOABaseInfo.getDJUserId());
    		        		System.out.println("licOK:"+licok);
    		    			
    		    		} catch (ClientProtocolException e) {
    		    			e.printStackTrace();
    		    		} catch (IOException e) {
    		    			e.printStackTrace();
    		    		}
    		        	// Strokes written on the pad are routed to amplifyhandle rather than
    		        	// MyHandle.
    		        	amplifycontentView.setMyhandler(amplifyhandle);
    		    		//登陆典聚
    		    		amplifycontentView.login(FrmDBService.getConfigValue("MOA_KEY_LoginId"),2, "");	    		        		    		
    		    	}
        
    		    	linWriteArea.addView(amplifycontentView);
    		    	// Cleared after addView so later pre-draws do not add the same view again.
    		    	// Returning true lets the frame draw.
    		    	isAmplifyListener = false;
    	    	}
    	    	return true;  
    	    }                    
    	});
		
    	//设置新建按钮是否显示
    	if(isFullSignType()){
    		//真全屏签批
    		btnCreate.setVisibility(View.VISIBLE);    		
    	}else{
    		//假全屏签批
    		btnCreate.setVisibility(View.GONE);
    	}
	}
	public View getView(){
		return operationView;
	}
	
	/**
	 * Copies each listed asset to SDPATH under the same name, overwriting any existing file.
	 */
	void copyFiles(String[] names) throws IOException {
        for (String name : names) {
            InputStream in = context.getAssets().open("dianju" + File.separator + name);
            saveTo(in, SDPATH + name);
        }
    }

	private static final String SDPATH = "/mnt/sdcard/dianju/";
    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then flushes and closes both
     * streams. It returns true on completion and throws on an I/O error.
     */
    public static boolean saveTo(InputStream in, String path) throws IOException {
        File file = new File(path);
        OutputStream os = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
            os.write(buffer, 0, bytesRead);
        }
        os.flush();
        in.close();
        os.close();
        return true;
    }
    
    
	/* ---------------功能函数--------------------------------------------------*/
	
	/**
	 * 放大视图Handler
	 */
	private boolean isAmplifyListener = true;
	private DJContentView amplifycontentView = null;
	/**
	 * For each message, reads the pad's node value, then clears the pad with undoAll(true) so the
	 * next stroke starts empty. "-1" becomes a space operation, "-2" an enter operation, and any
	 * other value is forwarded under the "node" key as a write.
	 */
	private Handler amplifyhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//更新nodes的签批编号
			String nodevalue = amplifycontentView.getNodes();
			HashMap<String, Object> params1 = new HashMap<String, Object>();
			amplifycontentView.undoAll(true);
			//设置写入类型
			if(nodevalue.equals("-1")){
				//空格
				moperateAct.OperatedjContentView(OperateType_Space, params1);
			}else if(nodevalue.equals("-2")){
				//回车
				moperateAct.OperatedjContentView(OperateType_Enter, params1);
			}else{
				params1.put("node", nodevalue);
				moperateAct.OperatedjContentView(OperateType_Write, params1 );
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * 是否是真的全屏签批
	 * @return
	 */
	private boolean isFullSignType(){
		return true;
	}
	
	
	//字体文件的路径，如果不调用LoadFont（），也可以自行设置字体路径，
	//路径最后面的 "/"不能没有
	public String FontPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/fonts/";

	

	// 下面都是字体
	/**
	 * @category 加载本机字体
	 * @param contentView
	 *            当前典聚PDF视图
	 */
	public void LoadFont(DJContentView contentView) {
		// The path passed on must end with "/", which FontPath does.
		contentView.setValue("SET_FONTFILES_PATH", FontPath);
	}

	
	/**
	 * Acts on the enlarged pad, which exists only after the first pre-draw of linWriteArea.
	 */
	public void setPen(int width,int color){
		amplifycontentView.setPenProp(width, color);
	}

	/*------------------控件的事件监听-----------------------------------------------------------*/
	@Override
	public void onClick(View v) {
		
		// Area-write mode shows the write pad and its edit buttons and hides the full-screen
		// buttons and the keyword field.
		if(v == linAreaWrite){
			//区域签批
			linOperateArea.setVisibility(View.VISIBLE);
			linWriteArea.setVisibility(View.VISIBLE);
			amplifycontentView.setVisibility(View.VISIBLE);
			linOperateBtns.setVisibility(View.VISIBLE);
			linFullWriteBtns.setVisibility(View.GONE);
			etKeyCode.setVisibility(View.GONE);
			
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// The name is "Hand" followed by a 14-digit timestamp at one-second resolution, so two
			// clicks within the same second produce the same name.
			String nodename = "Hand"+sdf.format(d);
			//设置写入类型
			HashMap<String, Object> params1 = new HashMap<String, Object>();
			params1.put("write_nodename", nodename);
			moperateAct.OperatedjContentView(OperateType_WriteStats, params1 );
			setBottomBtns(v);
		}else if(v == linKeycode){
			//关键字批注
			linOperateArea.setVisibility(View.VISIBLE);
			linWriteArea.setVisibility(View.GONE);
			linFullWriteBtns.setVisibility(View.GONE);
			linOperateBtns.setVisibility(View.GONE);
			etKeyCode.setVisibility(View.VISIBLE);
			amplifycontentView.setVisibility(View.GONE);
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// Kept in a public field, unlike the local hand-write name, so the keyword note's name
			// stays readable after this click.
			wordnodename = "Edit"+sdf.format(d);
			HashMap<String, Object> params1 = new HashMap<String, Object>();
			params1.put("write_nodename", wordnodename);
			moperateAct.OperatedjContentView(OperateType_KeyCode, params1 );
			
			// Relayout is needed because the keyword field has just replaced the write pad in the
			// operate area.
			contentView.freshPDF();//重新布局				
			etKeyCode.requestFocus();	
			setBottomBtns(v);
		}else if(v == linCat){
			linOperateArea.setVisibility(View.GONE);
			amplifycontentView.setVisibility(View.GONE);
			moperateAct.OperatedjContentView(OperateType_CatStats, null);
			setBottomBtns(v);
		}else if(v == linSetting){
			//设置笔迹
			moperateAct.OperatedjContentView(OperateType_SetStats, null );
		}else if(v == btnCreate){
			//创建笔迹
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String nodename = "Hand"+sdf.format(d);
			
			HashMap<String, Object> params1 = new HashMap<String, Object>();
			params1.put("write_nodename", nodename);
			moperateAct.OperatedjContentView(OperateType_WriteStats, params1 );				
		}else if(v == btnClean){
			//清除
			moperateAct.OperatedjContentView(OperateType_Clean, null);
		}else if(v == btnDelete){
			moperateAct.OperatedjContentView(OperateType_Delete, null);
		}else if(v == btnEnter){
			//换行
			moperateAct.OperatedjContentView(OperateType_Enter, null);
		}else if(v == btnSpace){
			//添加空格
			moperateAct.OperatedjContentView(OperateType_Space, null);
		}else if(v == linGaizhang){
			
			TextView tv = (TextView)linGaizhang.findViewById(R.id.tvgaizhang);
			// The label reads "撤销" only after MyHandle receives 10001. A click then clears and
			// restores "盖章"; otherwise the seal goes through the reminder dialog.
			if(tv.getText().toString().equals("撤销")){
				//撤销操作
				moperateAct.OperatedjContentView(OperateType_Clean, null);
				tv.setText("盖章");
			}else{
				showRemind(context,"提示","请先签批意见,再盖章,否则意见无效!", "知道了");
				// The pad is hidden at once; the seal itself is placed only when the dialog's
				// button is pressed.
				amplifycontentView.setVisibility(View.GONE);
			}
		}else if(v == linfullscrWrite){
			linOperateArea.setVisibility(View.VISIBLE);
			linFullWriteBtns.setVisibility(View.VISIBLE);
			linOperateBtns.setVisibility(View.GONE);
			linWriteArea.setVisibility(View.GONE);
			etKeyCode.setVisibility(View.GONE);
			amplifycontentView.setVisibility(View.GONE);
			contentView.freshPDF();
			//设置当前写入的状态，非假全屏都置为笔记状态
			if(contentView.getCurrAction() != 4 /* CurrentAction_Write */){
				contentView.setCurrAction(4 /* CurrentAction_Write */);
			}
			setBottomBtns(v);
		}else if(v == btnF_back){
			// linfullscrWrite is disabled only by setBottomBtns while full-screen mode is current,
			// so back acts only in that mode. It passes false to undoAll, while clean passes true.
			boolean isFullscrwrite = !linfullscrWrite.isEnabled();
			if(isFullscrwrite){
				contentView.undoAll(false);
			}
		}else if(v == btnF_clearn){
			boolean isFullscrwrite = !linfullscrWrite.isEnabled(); 
			if(isFullscrwrite){
				contentView.undoAll(true);
			}
		}else if(v == linNextPage){
			moperateAct.OperatedjContentView(OperateType_NextPage, null);
		}else if(v == linProPage){
			moperateAct.OperatedjContentView(OperateType_ProPage, null);
		}
	}

	
	/**
	 * The positive button marks seal mode and calls addSeal with the seal file, certificate and
	 * its password. It then notifies the activity and hides the operate area. The message text is
	 * parsed as HTML.
	 */
	private void showRemind(Context con,String title,String msg,String btnText){
		AlertDialog ad =new AlertDialog.Builder(con).setTitle(title)
	    .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setBottomBtns(linGaizhang);
				contentView.addSeal(sealPath, pfxPath, pfxPwd,2);
				moperateAct.OperatedjContentView(OperateType_Gaizhang, null);
				linOperateArea.setVisibility(View.GONE);		
			}
		}).setMessage(Html.fromHtml(msg)).create();
		ad.show();
	}
	/**
	 * 设置签批意见按钮
	 */
	private void setBottomBtns(View v){
		linfullscrWrite.setEnabled(true);
		linAreaWrite.setEnabled(true);
		linKeycode.setEnabled(true);
		linGaizhang.setEnabled(true);		
		linCat.setEnabled(true);
		v.setEnabled(false);
	}
	//盖章所需的证书
	String sealPath = "/mnt/sdcard/dianju/djtest.sel";
	String pfxPath = "/mnt/sdcard/dianju/djseal.pfx";
	String pfxPwd = "1111";
	//视图的高度
	private int screenHeight = 0;//屏幕的高度
	private int keyHeight = 0;//软件盘的高度
	/*--------------------------Handler----------------------*/	
	class MyHandle extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first, so any callback or handleMessage runs before the
			// switch.
			super.dispatchMessage(msg);
			int what = msg.what;
			switch(what)
			{
			// A new handwritten opinion relabels the seal button so that its next click clears
			// instead of sealing. It also resets the view's current action to 0.
			case 10001://手写新增签批意见
				if (linGaizhang != null)
					linGaizhang.setEnabled(true);
				TextView tv = (TextView)linGaizhang.findViewById(R.id.tvgaizhang);
				tv.setText("撤销");
				//恢复画笔状态
				contentView.setCurrAction(0);
				break;
			}
		}
	}

	/**
	 * Implemented by the Activity given to the constructor. params is null for operations without
	 * arguments; the keys used are "write_nodename", "write_nodevalue" and "node".
	 */
	public interface dianjuOperateAct{
		public void OperatedjContentView(int operateType,HashMap<String,Object> params);
	}
	
}

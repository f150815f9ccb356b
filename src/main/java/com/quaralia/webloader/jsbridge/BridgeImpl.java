/*
 * Static handlers that let a web page drive native Android features such as navigation, dialogs,
 * pickers, scanning, contacts, images, downloads and device information. Each public method
 * receives the hosting EJSFragment, its WebView, a JSON object of arguments and a Callback. It
 * reads its arguments up front, does the native work, and reports a JSON result through the
 * callback. Most handlers run their work inside wv.post, which queues it on the UI thread.
 * getToken, getConfigValue and setConfigValue instead start a new background Thread and apply the
 * callback from there. Some handlers defer the reply: they hand the callback to the fragment under
 * a tag (setIntentRequestCode, setEjsCallback), or place listeners and values in static fields of
 * other classes (MOAChoosePersonActivity callbacks, SelectPhotosAction.num and tempSelectBitmap).
 * A later call replaces whatever an earlier one left there.
 */
package com.quaralia.webloader.jsbridge;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.actys.common.EpointCommonSearchActivity;
import com.quaralia.frame.actys.common.FrmScanActivity;
import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.controls.EpointGridPopView;
import com.quaralia.frame.core.controls.EpointSideMenu;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.io.Service;
import com.quaralia.frame.core.res.ResManager;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.FrmGalleryPreviewActivity;
import com.quaralia.mobileoa.utils.FrmPhotoAlbumActivity;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.webloader.BaseWebLoader;
import com.quaralia.webloader.BaseWebLoaders;
import com.quaralia.webloader.action.WebloaderAction;
import com.quaralia.webloader.view.EJSFragment;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.selectphotos.action.SelectPhotosAction;
import com.selectphotos.model.ImageItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no instance state; every handler is static, and each call carries all it needs in its
 * arguments, apart from the static hooks of other classes that some handlers set.
 */
public class BridgeImpl implements IBridge {

    /**
     * 设置标题
     *
     * @param webLoader
     * @param callback
     */
    public static void setNaigationTitle(final EJSFragment webLoader, final WebView wv, JSONObject param, final Callback callback) {
        // org.json optString returns an empty string for a missing key, so an absent PAGE_TITLE
        // reaches setNBTitle as "" rather than null.
        final String title = param.optString("PAGE_TITLE");
        // The title change and the success reply are posted together, so the navigation bar is
        // touched on the UI thread whatever thread called this handler.
        wv.post(new Runnable() {
            @Override
            public void run() {
                webLoader.getNbBar().setNBTitle(title);
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * 打开子项目页面
     *
     * @param webLoader
     * @param callback
     */
    public static void openPage(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // Only the exact string "1" enables finishing; "true", "yes" or an absent key all leave
        // the current page open.
        final boolean finishAfterOpen = "1".equals(param.optString("finishAfterOpen"));
        // Kept as a string so an absent value, read as "", can mean a plain start; it is parsed to
        // an int only when present.
        final String requestCode = param.optString("requestCode");
        final String jsonStr = param.optString("data");
        wv.post(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                String msg = "";
                Intent intent = new Intent();
                // An empty data string skips all parsing and goes straight to the failure reply
                // built at the end of the runnable.
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        // nextValue inspects the first token to choose the shape. An object opens
                        // one page in BaseWebLoader, an array of two or more opens BaseWebLoaders
                        // with parallel title and URL arrays, and an array of one is treated like
                        // a single object.
                        Object json = new JSONTokener(jsonStr).nextValue();
                        if (json instanceof JSONObject) {
                            intent.setClass(webLoader.getActivity(), BaseWebLoader.class);
                            // The string is parsed a second time into a JSONObject. The tokenizer
                            // result above is used only to decide the branch.
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            WebloaderAction.putIntentExtra(jsonObj, intent);
                        } else if (json instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) json;
                            // For example,
                            // [{"PAGE_TITLE":"A","PAGE_URL":"u1"},{"PAGE_TITLE":"B","PAGE_URL":"u2"}]
                            // yields PAGE_TITLES {"A","B"} and PAGE_URLS {"u1","u2"} on the
                            // BaseWebLoaders intent.
                            if (jsonArray.length() > 1) {
                                intent.setClass(webLoader.getActivity(), BaseWebLoaders.class);
                                String[] pageTitles = new String[jsonArray.length()];
                                String[] pageUrls = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Every element must be a JSON object for this cast to
                                    // succeed; element i fills slot i of both arrays.
                                    JSONObject jo = (JSONObject) jsonArray.get(i);
                                    // The same intent receives each element's extras in turn,
                                    // alongside the title and URL arrays collected by index.
                                    WebloaderAction.putIntentExtra(jo, intent);
                                    pageTitles[i] = jo.optString("PAGE_TITLE");
                                    pageUrls[i] = jo.optString("PAGE_URL");
                                }
                                intent.putExtra("PAGE_TITLES", pageTitles);
                                intent.putExtra("PAGE_URLS", pageUrls);
                            } else if (jsonArray.length() == 1) {
                                intent.setClass(webLoader.getActivity(), BaseWebLoader.class);
                                WebloaderAction.putIntentExtra((JSONObject) jsonArray.get(0), intent);
                            }
                        }
                        // With no requestCode the activity starts without a result path, and
                        // nothing is applied to the callback on success.
                        if (TextUtils.isEmpty(requestCode)) {
                            webLoader.startActivity(intent);
                        } else {
                            // A non-numeric requestCode such as "abc" throws NumberFormatException
                            // here. The catch below turns it into a failure reply, and no page is
                            // started.
                            int intCode = Integer.parseInt(requestCode);
                            // The callback and the "openPage" tag are handed to the fragment under
                            // intCode before the activity starts. On this path the reply is left
                            // to the fragment rather than applied here.
                            webLoader.setIntentRequestCode(intCode, callback, "openPage");
                            webLoader.startActivityForResult(intent, intCode);
                        }
                        //关闭当前页
                        if (finishAfterOpen) {
                            // Finishing happens only after the new activity has been started, so
                            // the caller is closed behind the page it opened.
                            webLoader.getActivity().finish();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        success = false;
                        msg = "requestCode参数解析错误";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        success = false;
                        msg = "data参数解析错误";
                    }
                } else {
                    success = false;
                    msg = "data参数不能为空";
                }
                // Only failures are answered here; a successful start sends no immediate reply.
                if (!success) {
                    callback.apply(JSBridge.getFailJSONObject(msg));
                }
            }
        });
    }

    /**
     * 打开本地页面
     *
     * @param webLoader
     * @param callback
     */

    public static void openLocal(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // The class name is taken as given and loaded by reflection, so it must be the fully
        // qualified name of an Activity class in the app.
        final String activityName = param.optString("localPageClassName");
        final boolean finishAfterOpen = "1".equals(param.optString("finishAfterOpen"));
        final String requestCode = param.optString("requestCode");
        final String jsonStr = param.optString("data");
        wv.post(new Runnable() {

            @Override
            public void run() {
                boolean success = true;
                String msg = "";
                try {
                    // An unknown name throws ClassNotFoundException, and the failure message then
                    // includes the name that was passed.
                    Class clz = Class.forName(activityName);
                    Intent intent = new Intent(webLoader.getActivity(), clz);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Each top-level key becomes an intent extra of the matching Java type.
                        // Only Boolean, String, Integer and Double are copied; nested objects,
                        // arrays, nulls and values org.json parses as Long are skipped.
                        Iterator<String> it = jsonObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            Object valueObj = jsonObj.get(key);
                            // For example, data {"id":5,"ratio":1.5,"edit":true,"name":"x"} puts
                            // an int, a double, a boolean and a String extra under those keys.
                            if (valueObj instanceof Boolean) {
                                intent.putExtra(key, (Boolean) valueObj);
                            } else if (valueObj instanceof String) {
                                intent.putExtra(key, valueObj.toString());
                            } else if (valueObj instanceof Integer) {
                                intent.putExtra(key, (Integer) valueObj);
                            } else if (valueObj instanceof Double) {
                                intent.putExtra(key, (Double) valueObj);
                            }
                        }
                    }

                    // Mirrors openPage: with no requestCode the start is fire-and-forget, and the
                    // callback is not applied on success.
                    if (TextUtils.isEmpty(requestCode)) {
                        webLoader.startActivity(intent);
                    } else {
                        int intCode = Integer.parseInt(requestCode);
                        // Registered under the "openLocal" tag so the fragment can tell this
                        // request apart from an openPage one that uses the same code.
                        webLoader.setIntentRequestCode(intCode, callback, "openLocal");
                        webLoader.startActivityForResult(intent, intCode);
                    }
                    //关闭当前页
                    if (finishAfterOpen) {
                        webLoader.getActivity().finish();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    success = false;
                    msg = "requestCode参数解析错误";
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    success = false;
                    msg = activityName + "找不到该类";
                } catch (JSONException e) {
                    e.printStackTrace();
                    success = false;
                    msg = "data参数解析错误";
                }
                // As in openPage, only the failure path replies directly.
                if (!success) {
                    callback.apply(JSBridge.getFailJSONObject(msg));
                }
            }
        });
    }

    /**
     * 获取token
     *
     * @param webLoader
     * @param callback
     */

    public static void getToken(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // Runs on a new background thread instead of posting to the WebView, so the callback is
        // applied from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = MOACommonAction.getMobileOARequestToken();
                JSONObject object = new JSONObject();
                JSONObject callBackObject;
                try {
                    // If the token is null, org.json put removes the key, and the success object
                    // then carries no token field.
                    object.put("token", token);
                    callBackObject = JSBridge.getSuccessJSONObject(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBackObject = JSBridge.getFailJSONObject();
                }
                callback.apply(callBackObject);
            }
        }).start();

    }

    /**
     * 取得DB中的配置值
     *
     * @param webLoader
     * @param callback
     */

    public static void getConfigValue(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // A missing config_key is read as an empty string and looked up as such.
        final String key = param.optString("config_key");
        // The database read is done on its own thread, and the callback is applied from that
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                JSONObject callBackObject;
                try {
                    // A null configuration value makes put drop the key, so the reply is a success
                    // with no value field.
                    object.put("value", FrmDBService.getConfigValue(key));
                    callBackObject = JSBridge.getSuccessJSONObject(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBackObject = JSBridge.getFailJSONObject();
                }
                callback.apply(callBackObject);
            }
        }).start();
    }

    /**
     * 设置DB中配置值
     *
     * @param webLoader
     * @param callback
     */

    public static void setConfigValue(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String key = param.optString("config_key");
        // A missing config_value is stored as an empty string, not skipped.
        final String value = param.optString("config_value");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No error path exists here: the success reply is applied as soon as
                // setConfigValue returns.
                FrmDBService.setConfigValue(key, value);
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        }).start();
    }

    /**
     * 关闭当前页面
     *
     * @param webLoader
     * @param callback
     */

    public static void closePage(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // resultData is passed back to the caller as a raw string under the same extra name; it is
        // not parsed or checked as JSON.
        final String jsonStr = param.optString("resultData");
        wv.post(new Runnable() {
            @Override
            public void run() {
                // The reply is applied before finish so the page receives it while its activity is
                // still running.
                callback.apply(JSBridge.getSuccessJSONObject());
                if (TextUtils.isEmpty(jsonStr)) {
                    // Without resultData the activity finishes without calling setResult, so the
                    // opener gets Android's default cancelled result.
                    webLoader.getActivity().finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("resultData", jsonStr);
                    // RESULT_OK is set only when there is data to return, so the opener can use
                    // the result code to tell a returned value from a plain close.
                    webLoader.getActivity().setResult(Activity.RESULT_OK, intent);
                    webLoader.getActivity().finish();
                }
            }
        });
    }

    /**
     * 提示系统Toast
     *
     * @param webLoader
     * @param callback
     */

    public static void toast(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String message = param.optString("message");
        final String duration = param.optString("duration");
        wv.post(new Runnable() {
            @Override
            public void run() {
                // Case-insensitive match: "LONG" also selects the long toast, while any other
                // value, including an absent one, gives the short toast.
                if ("long".equalsIgnoreCase(duration)) {
                    EpointToast.showLong(webLoader.getActivity(), message);
                } else {
                    EpointToast.showShort(webLoader.getActivity(), message);
                }
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * 隐藏NB中的返回键
     *
     * @param webLoader
     * @param callback
     */

    public static void hideBackButton(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE, so the back button also gives up its space in the
                // navigation bar layout.
                webLoader.getNbBar().nbBack.setVisibility(View.GONE);
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * 过期
     * 子项目页面恢复时刷新当前页面
     *
     * @param webLoader
     * @param callback
     */

    @Deprecated
    public static void setResumeReload(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                // Only sets the fragment's resume-refresh flag. Unlike setResumeCallback, it
                // stores no callback.
                webLoader.setIsResumeRefreshPage(true);
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }


    /**
     * 当前页面唤醒时执行回调
     *
     * @param webLoader
     * @param callback
     */
    public static void setResumeCallback(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                // Sets the same resume flag as setResumeReload and also stores the callback under
                // the "setResumeCallback" tag.
                webLoader.setIsResumeRefreshPage(true);
                webLoader.setEjsCallback(callback, "setResumeCallback");
                // The stored callback is also applied once right away, as an acknowledgement that
                // the handler was registered.
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * 刷新当前页面
     *
     * @param webLoader
     * @param callback
     */

    public static void reloadPage(final EJSFragment webLoader, final WebView wv, JSONObject param, final Callback callback) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                // The WebView is declared final in the signature so this runnable can reach it.
                wv.reload();
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * 隐藏加载框
     *
     * @param webLoader
     * @param callback
     */

    public static void hideProgress(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                webLoader.hideProgress();
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * 显示加载框
     *
     * @param webLoader
     * @param callback
     */

    public static void showProgress(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                webLoader.showProgress();
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });

    }

    /**
     * 是否启用顶部下拉刷新
     *
     * @param webLoader
     * @param callback
     */

    public static void setSwipeRefreshEnable(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // org.json optBoolean returns false when the key is missing and also accepts the strings
        // "true" and "false", so an absent flag turns pull-to-refresh off.
        final boolean swipeRefreshEnable = param.optBoolean("swipeRefreshEnable");
        wv.post(new Runnable() {
            @Override
            public void run() {
                // The callback is handed to the fragment with the "setSwipeRefreshEnable" tag, and
                // then applied once immediately as the acknowledgement.
                webLoader.setSwipeRefreshEnable(swipeRefreshEnable, callback, "setSwipeRefreshEnable");
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * 取停下拉刷新动画
     *
     * @param webLoader
     * @param callback
     */
    public static void stopSwipeRefresh(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                // Stops the refresh animation only; it does not reload the page.
                webLoader.stopSwipeRefresh();
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * 消息提示框
     *
     * @param webLoader
     * @param callback
     */

    public static void showMsgDialog(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String title = param.optString("title");
        final String msg = param.optString("message");
        wv.post(new Runnable() {
            @Override
            public void run() {
                // The success reply is applied as soon as the dialog is shown, not when the user
                // closes it.
                DialogUtil.showMsgClose(webLoader.getActivity(), title, msg);
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * 确认提示框
     *
     * @param webLoader
     * @param callback
     */

    public static void showConfirmDialog(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String title = param.optString("title");
        final String msg = param.optString("message");
        // The dialog is cancelable unless the page passes exactly "0"; an absent key keeps it
        // cancelable.
        final boolean cancelable = !"0".equals(param.optString("cancelable"));
        final String btn1 = param.optString("btn1");
        final String btn2 = param.optString("btn2");
        wv.post(new Runnable() {
            @Override
            public void run() {
                // Both button listeners send the same shape, {"which": n}. The page tells the
                // buttons apart by the which value that the dialog framework passes to the
                // listener.
                DialogUtil.showDialog(webLoader.getActivity(), title, msg, cancelable, btn1, btn2, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("which", which);
                                    callback.apply(JSBridge.getSuccessJSONObject(object));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("which", which);
                                    callback.apply(JSBridge.getSuccessJSONObject(object));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });

    }

    /**
     * 选单
     *
     * @param webLoader
     * @param callback
     */
    public static void showSelectedDialog(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // Items come from one comma-separated string. A missing items key splits to a single empty
        // item.
        final String title = param.optString("title");
        final boolean cancelable = !"0".equals(param.optString("cancelable"));
        // Java's split drops trailing empty strings, so "A,B," gives two items, not three.
        final String[] items = param.optString("items").split(",");
        final boolean isMultiSelect = param.optBoolean("isMultiSelect", false);
        // With no checkState the split yields a single empty string; the check below treats that
        // as not given.
        final String[] checkState = param.optString("checkState").split(",");
        wv.post(new Runnable() {
            @Override
            public void run() {
                if (isMultiSelect) {
                    // 未传checkState时split结果为单个空串，视为未指定
                    if (!(checkState.length == 1 && TextUtils.isEmpty(checkState[0])) && checkState.length != items.length) {
                        callback.apply(JSBridge.getFailJSONObject("参数错误"));
                    } else {
                        final boolean[] isCheckeds = new boolean[items.length];
                        for (int i = 0; i < items.length; i++) {
                            // Only the entry "1" pre-checks an item, and only when the counts
                            // match. With items "A,B,C" and checkState "1,0,1" the array starts as
                            // {true,false,true}.
                            isCheckeds[i] = ((checkState.length == items.length) && "1".equals(checkState[i]));
                        }
                        DialogUtil.showAlertMultiMenu(webLoader.getActivity(), title, cancelable, items, isCheckeds, new DialogInterface.OnMultiChoiceClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        // The array is kept current on every toggle, so the
                                        // confirm listener reads the final state without querying
                                        // the dialog.
                                        isCheckeds[which] = isChecked;
                                    }
                                },
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Rebuilds the state in item order as a
                                            // comma-separated 1/0 string. For example,
                                            // {true,false,true} becomes "1,0,1", the same format
                                            // the page sent in checkState.
                                            String choiceState = "";
                                            for (int i = 0; i < isCheckeds.length; i++) {
                                                choiceState += isCheckeds[i] ? "1" : "0";
                                                if (i < isCheckeds.length - 1) {
                                                    choiceState += ",";
                                                }
                                            }
                                            JSONObject object = new JSONObject();
                                            object.put("choiceState", choiceState);
                                            callback.apply(JSBridge.getSuccessJSONObject(object));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                null);
                    }
                } else {
                    // In single-select mode the reply is the zero-based index of the tapped item
                    // under "which".
                    DialogUtil.showAlertMenu(webLoader.getActivity(), title, cancelable, items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("which", which);
                                callback.apply(JSBridge.getSuccessJSONObject(object));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 选择日期
     *
     * @param webLoader
     * @param callback
     */

    public static void showDatePickDialog(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String title = param.optString("title");
        // The initial date is parsed here on the calling thread before anything is posted; an
        // empty datetime leaves the calendar at the current moment.
        final String date = param.optString("datetime");
        final Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(date)) {
            // Only the yyyy-MM-dd pattern is used, so the page must send a date in that exact form
            // to preset the picker.
            calendar.setTime(DateUtil.convertString2Date(date, "yyyy-MM-dd"));
        }
        wv.post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDatePickDialog(webLoader.getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            String y = year + "-";
                            // DatePicker months are zero-based, so one is added before padding.
                            // For example, monthOfYear 2 becomes "03-" and dayOfMonth 5 becomes
                            // "05".
                            String m = ((monthOfYear + 1) > 9 ? (monthOfYear + 1) : ("0" + (monthOfYear + 1))) + "-";
                            String d = (dayOfMonth > 9 ? "" : "0") + dayOfMonth;
                            JSONObject object = new JSONObject();
                            object.put("date", y + m + d);
                            callback.apply(JSBridge.getSuccessJSONObject(object));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, title, calendar);
            }
        });
    }


    /**
     * 选择时间
     *
     * @param webLoader
     * @param callback
     */

    public static void showTimePickDialog(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String title = param.optString("title");
        // Two input forms are accepted, and the presence of a space decides which pattern parses
        // it.
        final String date = param.optString("datetime"); // yyyy-MM-dd HH:mm 或 HH:mm
        final Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(date)) {
            // Only hour and minute matter to the time picker, so a time-only string is enough to
            // preset it.
            if (date.contains(" ")) {
                calendar.setTime(DateUtil.convertString2Date(date, "yyyy-MM-dd HH:mm"));
            } else {
                calendar.setTime(DateUtil.convertString2Date(date, "HH:mm"));
            }
        }
        wv.post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.chooseTime(webLoader.getActivity(), title, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        try {
                            String h = "", m = "";
                            // Both parts are zero-padded to two digits. For example, hourOfDay 9
                            // and minute 5 produce "09:05".
                            if (hourOfDay < 10) {
                                h = "0" + hourOfDay;
                            } else {
                                h = "" + hourOfDay;
                            }

                            if (minute < 10) {
                                m = "0" + minute;
                            } else {
                                m = "" + minute;
                            }
                            JSONObject object = new JSONObject();
                            object.put("time", h + ":" + m);
                            callback.apply(JSBridge.getSuccessJSONObject(object));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, calendar);
            }
        });
    }

    /**
     * 选择日期和时间
     *
     * @param webLoader
     * @param callback
     */

    public static void showDateTimePickDialog(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String title1 = param.optString("title1");
        final String title2 = param.optString("title2");
        final String date = param.optString("datetime"); // yyyy-MM-dd HH:mm
        // A single Calendar is shared by the preset, the picker and the listener below; an empty
        // datetime starts it at the current moment.
        final Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(date)) {
            calendar.setTime(DateUtil.convertString2Date(date, "yyyy-MM-dd HH:mm"));
        }

        wv.post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.chooseDateAndTime(webLoader.getActivity(), calendar, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Only hour and minute are written here. The date part is whatever the
                        // shared calendar holds when the time is set, since the same instance was
                        // passed to chooseDateAndTime.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Formatted with the same pattern the input uses, so the page can feed the
                        // returned value back as datetime.
                        String chooseDate = DateUtil.convertDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
                        try {
                            JSONObject object = new JSONObject();
                            object.put("datetime", chooseDate);
                            callback.apply(JSBridge.getSuccessJSONObject(object));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, title1, title2);
            }
        });
    }


    /**
     * 文本输入框
     *
     * @param webLoader
     * @param callback
     */

    public static void showEditTextDialog(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final boolean cancelable = !"0".equals(param.optString("cancelable"));
        final String title = param.optString("title");
        final String hint = param.optString("hint");
        // optInt returns 0 for missing or non-numeric values, which leaves both the multi-line
        // styling and the length limit below switched off.
        final int lines = param.optInt("lines");
        final int maxLength = param.optInt("maxLength");
        final String text = param.optString("text");
        // The EditText is built before posting and captured by both the dialog and the confirm
        // listener, which later reads its text.
        final EditText et = new EditText(webLoader.getActivity());
        et.setText(text);
        et.setSelection(text.length()); // 把光标的位置放到文字内容的尾部
        // Multi-line styling applies only for two or more lines: a fixed line count, pixel
        // padding, the platform edit-box background, and text anchored to the top.
        if (lines > 1) {
            et.setLines(lines);
            et.setPadding(10, 20, 10, 20);
            et.setBackgroundResource(android.R.drawable.editbox_background_normal);
            et.setGravity(Gravity.TOP);
        }
        if (maxLength > 0) {
            // The filter is installed after setText, so an initial text longer than maxLength is
            // kept in full; the limit only bounds later input.
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        wv.post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showEditTextDialog(webLoader.getActivity(),
                        title,
                        hint,
                        cancelable,
                        et,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("which", which);
                                    // The confirm button returns the typed content with leading
                                    // and trailing whitespace trimmed, together with which.
                                    object.put("content", et.getText().toString().trim());
                                    callback.apply(JSBridge.getSuccessJSONObject(object));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    JSONObject object = new JSONObject();
                                    // The second button returns only which, with no content, so
                                    // the page can tell a dismissal from a submission by the
                                    // missing field.
                                    object.put("which", which);
                                    callback.apply(JSBridge.getSuccessJSONObject(object));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            }
        });
    }

    /**
     * 显示列表对话框
     *
     * @param webLoader
     * @param callback
     */

    public static void showActionsheet(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // As in showSelectedDialog, a missing items key yields one empty entry, and trailing empty
        // entries are dropped by split.
        final String[] items = param.optString("items").split(",");
        final boolean cancelable = !"0".equals(param.optString("cancelable"));
        wv.post(new Runnable() {
            @Override
            public void run() {
                ActionSheet menuView = new ActionSheet(webLoader.getActivity());
                // The cancel row is added by the sheet itself and is not one of the items, so it
                // produces no which index through this listener.
                menuView.setCancelButtonTitle("取消");
                menuView.addItems(items);
                menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

                    @Override
                    public void onItemClick(int index) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("which", index);
                            callback.apply(JSBridge.getSuccessJSONObject(object));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Whether touching outside closes the sheet follows the same "0" means not
                // cancelable rule as the dialogs.
                menuView.setCancelableOnTouchMenuOutside(cancelable);
                menuView.showMenu();
            }
        });
    }

    /**
     * 在NB右侧弹出菜单
     *
     * @param webLoader
     * @param callback
     */
    public static void showPopupWindow(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // Titles and icon names arrive as parallel comma-separated strings, matched by position.
        final String title = param.optString("titleItems");
        final String icon = param.optString("iconItems");
        final boolean isHorizontal = "horizontal".equals(param.optString("orientation"));
        wv.post(new Runnable() {
            @Override
            public void run() {
                // Titles are required. An empty value is rejected before any splitting, because
                // splitting it would produce one blank entry.
                if (TextUtils.isEmpty(title)) {
                    callback.apply(JSBridge.getFailJSONObject("titleItems参数不能为空"));
                } else {
                    String[] titleItems = title.split(",");
                    String[] iconItems = icon.split(",");
                    // Counts are compared after split drops trailing empties. For example, titles
                    // "A,B" with icons "x," give 2 against 1 and fail, while a single title with
                    // no icons gives 1 against 1 and passes.
                    if (titleItems.length != iconItems.length) {
                        callback.apply(JSBridge.getFailJSONObject("参数不合法"));

                    } else {
                        int[] images = new int[iconItems.length];

                        for (int i = 0; i < iconItems.length; i++) {
                            // An empty icon name maps to 0 instead of a resource lookup.
                            if (TextUtils.isEmpty(iconItems[i])) {
                                images[i] = 0;
                            } else {
                                images[i] = ResManager.getDrawableInt(iconItems[i]);
                            }
                        }
                        BaseNavigationBar nbBar;
                        // When the activity hosts several pages (BaseWebLoaders), the menu anchors
                        // to the activity's shared navigation bar; otherwise it uses the
                        // fragment's own bar.
                        if (webLoader.getActivity() instanceof BaseWebLoaders) {
                            nbBar = ((BaseWebLoaders) webLoader.getActivity()).getNbBar();
                        } else {
                            nbBar = webLoader.getNbBar();
                        }
                        // The anchor falls back in order: the right image button if visible, then
                        // the right text, then the bar's root view.
                        View locationView = nbBar.nbRight;
                        if (locationView.getVisibility() != View.VISIBLE) {
                            locationView = nbBar.nbRightText;
                            if (locationView.getVisibility() != View.VISIBLE) {
                                locationView = nbBar.root;
                            }
                        }
                        if (isHorizontal) {
                            EpointGridPopView popupWindow = new EpointGridPopView(webLoader.getActivity(),
                                    locationView,
                                    titleItems,
                                    images,
                                    new IconClickListener() {

                                        @Override
                                        public void iconClick(int index) {
                                            try {
                                                JSONObject object = new JSONObject();
                                                object.put("which", index);
                                                callback.apply(JSBridge.getSuccessJSONObject(object));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            // The column count equals the number of titles, so the horizontal grid
                            // lays all entries out in one row.
                            popupWindow.setNumColumns(titleItems.length);
                            // Both popup styles report the zero-based tapped index as "which"; no
                            // reply is sent unless an entry is tapped.
                            popupWindow.showOrDismiss();
                        } else {
                            EpointSideMenu popupWindow = new EpointSideMenu(webLoader.getActivity(),
                                    locationView, titleItems, images,

                                    new IconClickListener() {

                                        @Override
                                        public void iconClick(int index) {
                                            try {
                                                JSONObject object = new JSONObject();
                                                object.put("which", index);
                                                callback.apply(JSBridge.getSuccessJSONObject(object));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            popupWindow.showOrDismiss();
                        }
                    }

                }

            }
        });
    }

    /**
     * 设置NB的右按钮文字
     *
     * @param webLoader
     * @param callback
     */

    public static void setNBRightText(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String nbRightText = param.optString("nbRightText");
        wv.post(new Runnable() {
            @Override
            public void run() {
                BaseNavigationBar nbBar;
                // The same choice of navigation bar as showPopupWindow, so the text goes to the
                // bar that is actually on screen.
                if (webLoader.getActivity() instanceof BaseWebLoaders) {
                    nbBar = ((BaseWebLoaders) webLoader.getActivity()).getNbBar();
                } else {
                    nbBar = webLoader.getNbBar();
                }
                // The image button's animation is cleared and the view is redrawn before it is
                // hidden, then the text view takes the right-hand slot.
                nbBar.nbRight.clearAnimation();
                nbBar.nbRight.invalidate();
                // INVISIBLE keeps the image button's space, so the bar layout does not shift when
                // switching between text and image.
                nbBar.nbRight.setVisibility(View.INVISIBLE);
                nbBar.nbRightText.setVisibility(View.VISIBLE);
                nbBar.nbRightText.setText(nbRightText);
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * 设置NB的右按钮图片
     *
     * @param webLoader
     * @param callback
     */

    public static void setNBRightImage(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String nbRightImage = param.optString("nbRightImage");
        wv.post(new Runnable() {
            @Override
            public void run() {
                BaseNavigationBar nbBar;
                if (webLoader.getActivity() instanceof BaseWebLoaders) {
                    nbBar = ((BaseWebLoaders) webLoader.getActivity()).getNbBar();
                } else {
                    nbBar = webLoader.getNbBar();
                }
                // The text is always hidden first, so at most one of the two right-hand views is
                // visible after this call.
                nbBar.nbRightText.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(nbRightImage)) {
                    nbBar.nbRight.setVisibility(View.VISIBLE);
                    // The image is looked up by drawable name through ResManager. An empty name
                    // hides the image button instead, leaving the right side blank.
                    nbBar.nbRight.setImageResource(ResManager.getDrawableInt(nbRightImage));
                } else {
                    nbBar.nbRight.setVisibility(View.INVISIBLE);
                }
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * 打开二维码扫描
     *
     * @param webLoader
     * @param callback
     */

    public static void openScan(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // Orientation stays locked unless the page passes exactly "0".
        final boolean isOrientationLocked = !"0".equals(param.optString("isOrientationLocked"));
        wv.post(new Runnable() {
            @Override
            public void run() {
                // forFragment makes the zxing integrator start the scan from the fragment, so the
                // scan result returns to that fragment rather than to its activity.
                IntentIntegrator integrator = IntentIntegrator.forFragment(webLoader);
                integrator.setCaptureActivity(FrmScanActivity.class);
                integrator.setOrientationLocked(isOrientationLocked);
                integrator.initiateScan();
                // The callback is stored under the "openScan" tag instead of being applied here.
                // It is set inside the same UI-thread runnable that starts the scan, so it is in
                // place before any result can be delivered.
                webLoader.setEjsCallback(callback, "openScan");
            }
        });
    }

    /**
     * 获取deviceId
     *
     * @param webLoader
     * @param callback
     */

    public static void getDeviceid(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    // A null device id makes put remove the key, so the success reply then lacks
                    // deviceId.
                    object.put("deviceId", PhoneUtil.getDeviceId(webLoader.getActivity()));
                    callback.apply(JSBridge.getSuccessJSONObject(object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取macAddress
     *
     * @param webLoader
     * @param callback
     */

    public static void getMacAddress(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    // The same null rule applies: a null MAC address leaves macAddress out of the
                    // success object.
                    object.put("macAddress", PhoneUtil.getMacAddress(webLoader.getActivity()));
                    callback.apply(JSBridge.getSuccessJSONObject(object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 获取APPGuid
     *
     * @param webLoader
     * @param callback
     */


    public static void getAppGuid(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    // The GUID comes from MOABaseInfo with no input from the page and is returned
                    // under "appGuid".
                    object.put("appGuid", MOABaseInfo.getAppGuid());
                    callback.apply(JSBridge.getSuccessJSONObject(object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下载文件
     *
     * @param webLoader
     * @param callback
     */

    public static void downloadFile(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String url = param.optString("url");
        final String fileName = param.optString("fileName");
        final String type = param.optString("type");
        // Only "1" forces a fresh download; other values, or none, pass false.
        final boolean reDownloaded = "1".equals(param.optString("reDownloaded"));
        wv.post(new Runnable() {
            @Override
            public void run() {
                MOADownLoadAction downLoadAction = new MOADownLoadAction(webLoader.getActivity());
                // The download is only started here; the success reply below goes out right away
                // and says nothing about whether the file finished downloading.
                downLoadAction.downloadInBackground(url, fileName, type, reDownloaded);
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * 历史搜索框搜索
     *
     * @param webLoader
     * @param callback
     */

    public static void historySearch(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String hint = param.optString("hint");
        wv.post(new Runnable() {
            @Override
            public void run() {
                EpointCommonSearchActivity.commonSearch(webLoader.getActivity(), hint, new EpointCommonSearchActivity.EpointCommonSearchListener() {

                    @Override
                    public void searchResult(String keyWord) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("keyWord", keyWord);
                            // A chosen keyword is sent through getJSONObject with the fragment's
                            // ActivityResult_CODE and an empty message, not through
                            // getSuccessJSONObject.
                            callback.apply(JSBridge.getJSONObject(EJSFragment.ActivityResult_CODE, "", object));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void searchCancel() {
                        // Backing out of the search sends a failure reply rather than an empty
                        // keyword.
                        callback.apply(JSBridge.getFailJSONObject("取消搜索"));
                    }
                });
            }
        });

    }

    /**
     * 从通讯录选人
     *
     * @param webLoader
     * @param callback
     */

    public static void selectContact(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // Single-select applies only when isSingle is not "0" and no preselection is given. Any
        // selectedInfo switches to the multi-select path.
        final boolean isSingleFlag = !"0".equals(param.optString("isSingle"));
        final String selectedInfo = param.optString("selectedInfo");
        wv.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(webLoader.getActivity(), MOAChoosePersonActivity.class);
                if (isSingleFlag && TextUtils.isEmpty(selectedInfo)) {
                    intent.putExtra("Choose_Tag_Single", "1");
                    // The listener goes into a static field of MOAChoosePersonActivity, so a later
                    // selectContact call replaces it before this one is answered.
                    MOAChoosePersonActivity.singleCheckCallBack = new MOAChoosePersonActivity.SingleCheckCallBack() {

                        @Override
                        public void singleCheckCallBack(String tag, MOAUserModel userModel) {
                            try {
                                JSONObject object = new JSONObject();
                                // The chosen user's own JSON string is parsed back into an object,
                                // so the page receives userInfo as a nested object rather than as
                                // text.
                                object.putOpt("userInfo", new JSONObject(userModel.toJson()));
                                callback.apply(JSBridge.getJSONObject(EJSFragment.ActivityResult_CODE, "", object));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.apply(JSBridge.getFailJSONObject("数据异常"));
                            }
                        }
                    };
                } else {// 多选模式
                    HashMap<String, Object> checkObject = new HashMap<String, Object>();
                    try {
                        // selectedInfo is expected to be an array of objects, each mapping a key
                        // to a user object. For example, [{"u1":{"name":"x"}}] becomes a map from
                        // u1 to {name=x}.
                        Object json = new JSONTokener(selectedInfo).nextValue();
                        if (json instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) json;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                Iterator<String> iterator = jsonObject.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    // Each value under a key must itself be a JSON object; its
                                    // fields are copied one by one into a plain HashMap, so the
                                    // structure can travel as a Serializable intent extra.
                                    JSONObject userObject = (JSONObject) jsonObject.get(key);
                                    Iterator<String> fieldIterator = userObject.keys();
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    while (fieldIterator.hasNext()) {
                                        String field = fieldIterator.next();
                                        map.put(field, userObject.opt(field));
                                    }
                                    checkObject.put(key, map);
                                }
                            }
                        }
                        // If parsing throws, as it does for an empty selectedInfo, the catch skips
                        // this line. The picker then opens with no CheckObjct extra.
                        intent.putExtra("CheckObjct", checkObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The multi-select listener also lives in a static field, so only the most
                    // recent caller receives the result.
                    MOAChoosePersonActivity.checkCallBack = new MOAChoosePersonActivity.CheckCallBack() {

                        @Override
                        public void checkedCallBack(String tag, ArrayList<MOAUserModel> userList,
                                                    HashMap<String, Object> checkObject) {
                            try {
                                JSONObject object = new JSONObject();
                                // The selected users are serialized with Gson and parsed back into
                                // a JSONArray, returned under "userInfos".
                                object.putOpt("userInfos", new JSONArray(new Gson().toJson(userList)));
                                callback.apply(JSBridge.getJSONObject(EJSFragment.ActivityResult_CODE, "", object));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.apply(JSBridge.getFailJSONObject("数据异常"));
                            }
                        }
                    };
                }

                // Started from the activity with no request code; the result comes back only
                // through the static listeners set above.
                webLoader.getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 从相册选择图片
     *
     * @param webLoader
     * @param callback
     */

    public static void selectPics(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // Defaults to 9 when maxPic is absent. Note that optInt also yields this default for a
        // non-numeric value.
        final int maxPic = param.optInt("maxPic", 9);
        wv.post(new Runnable() {
            @Override
            public void run() {
                // Zero or negative limits are rejected before any shared state is touched.
                if (maxPic < 1) {
                    callback.apply(JSBridge.getFailJSONObject("最大可选数不能小于1"));
                } else {
                    // The limit is passed through a static field of SelectPhotosAction rather than
                    // an intent extra, so it stays set for any later user of that field.
                    SelectPhotosAction.num = maxPic;
                    // The callback is stored under the "selectPics" tag instead of being applied
                    // here, and the album activity is started without a request code.
                    webLoader.setEjsCallback(callback, "selectPics");
                    Intent intent = new Intent(webLoader.getActivity(), FrmPhotoAlbumActivity.class);
                    webLoader.startActivity(intent);
                }
            }
        });
    }

    /**
     * 预览图片
     *
     * @param webLoader
     * @param callback
     */

    public static void previewPics(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        // url may be a single path or a JSON array of paths given as a string.
        final String url = param.optString("url");
        final int index = param.optInt("index", 0);
        wv.post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ImageItem> imageList = new ArrayList<ImageItem>();
                    Object json = new JSONTokener(url).nextValue();
                    String[] paths;
                    if (json instanceof String) {
                        paths = new String[]{url};
                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) json;
                        paths = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            paths[i] = jsonArray.optString(i);
                        }
                    } else {
                        // A number or object parses to neither shape and gives no paths, so the
                        // index check below then fails even for index 0.
                        paths = new String[]{};
                    }
                    // The index must point at one of the parsed paths. For example, two paths with
                    // index 2 fail, while index 1 opens the second image.
                    if (index >= paths.length) {
                        callback.apply(JSBridge.getFailJSONObject("序号超出图片数量"));
                    } else {
                        for (String path : paths) {
                            ImageItem imageItem = new ImageItem();
                            if (path.startsWith("http://") || path.startsWith("https://")) {
                                imageItem.type = 0;
                                imageItem.imagePath = path;
                            } else if (path.startsWith("file://")) {
                                imageItem.type = 1;
                                imageItem.imagePath = path.substring("file://".length());
                            } else if (path.startsWith("drawable://")) {
                                imageItem.type = 2;
                                imageItem.imagePath = path.substring("drawable://".length());
                                imageItem.imagePath = ResManager.getDrawableInt(imageItem.imagePath) + "";
                            } else if (path.startsWith("assets://")) {
                                imageItem.type = 3;
                                imageItem.imagePath = path.substring("assets://".length());
                            }
                            // A path with none of these prefixes is still added, with the
                            // ImageItem's default fields.
                            imageList.add(imageItem);
                        }
                        // The gallery reads its images from this shared static list, so it is
                        // cleared first to drop any earlier selection or preview.
                        SelectPhotosAction.tempSelectBitmap.clear();
                        SelectPhotosAction.tempSelectBitmap.addAll(imageList);
                        Intent intent = new Intent(webLoader.getActivity(), FrmGalleryPreviewActivity.class);
                        // These extras ask the gallery to clear that shared list when it closes
                        // and to hide its operation buttons; ID is the image shown first.
                        intent.putExtra("clearCachAfterClose", true);
                        intent.putExtra("showOperationBtn", false);
                        intent.putExtra("ID", index);
                        webLoader.getActivity().startActivity(intent);
                        callback.apply(JSBridge.getSuccessJSONObject());
                    }
                } catch (Exception e) {
                    // Any exception, including a JSONException from an empty url, is only printed,
                    // and no reply is sent.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 拨打电话
     *
     * @param webLoader
     * @param callback
     */
    public static void call(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String phoneNum = param.optString("phoneNum");
        wv.post(new Runnable() {
            @Override
            public void run() {
                // Success is reported right after handing the number to Service.Call, not after a
                // call is placed.
                Service.Call(webLoader.getActivity(), phoneNum);
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });

    }

    /**
     * 使用手机自身短信APP发送短信
     *
     * @param webLoader
     * @param callback
     */
    public static void sendMsg(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        final String phoneNum = param.optString("phoneNum");
        final String message = param.optString("message");
        wv.post(new Runnable() {
            @Override
            public void run() {
                // The phone's own messaging app receives the number and text; the reply below only
                // confirms the handoff.
                PhoneUtil.sendMsgUsePhoneSelf(webLoader.getActivity(), phoneNum, message);
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }


    /**
     * 是否为平板
     *
     * @param webLoader
     * @param callback
     */
    public static void isTablet(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    // The boolean from PhoneUtil.isTablet is returned as is under "isTablet".
                    object.put("isTablet", PhoneUtil.isTablet(webLoader.getActivity()));
                    callback.apply(JSBridge.getSuccessJSONObject(object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

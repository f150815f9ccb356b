/*
 * Exposes native actions to JavaScript in a WebView. Page script can set the navigation title,
 * open web or native pages with extras, return a result and close, show toasts, toggle progress
 * and reload. Most methods that touch the UI post a Runnable to a Handler created in the
 * constructor, which moves the work from the WebView's bridge thread onto the constructing thread.
 * Access to the request token, config values and native activities depends on the fragment's
 * current URL passing JSBridge.isAppPage, which requires the fragment to be an EJSFragment.
 */
package com.quaralia.webloader.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.webloader.BaseWebLoader;
import com.quaralia.webloader.jsbridge.JSBridge;
import com.quaralia.webloader.view.EJSFragment;

import java.util.Iterator;

import org.json.JSONObject;

@Deprecated
public class EJSobj {
    private MOABaseFragment fragment;

    /**
     * Bound to the Looper of the thread that runs the constructor, so the object must be built on
     * a thread with a Looper, normally the main thread.
     */
    private Handler mHandler;
    private WebView wv;


    public EJSobj(MOABaseFragment fragment, WebView wv) {
        this.fragment = fragment;
        mHandler = new Handler();
        this.wv=wv;
    }

    @JavascriptInterface
    public void setNaigationTitle(final String title) {
        // JavaScript bridge calls arrive on a background thread, so posting defers the title
        // change to the handler's thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                fragment.getNbBar().setNBTitle(title);
            }
        });
    }

    @JavascriptInterface
    public void intent(final String url, final String title, final String jsonStr) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean finishAfterOpen=false;
                // Always targets BaseWebLoader, with the URL and title as extras, so this opens
                // another web page rather than a native screen.
                Intent intent = new Intent(fragment.getActivity(), BaseWebLoader.class);
                intent.putExtra("PAGE_URL", url);
                intent.putExtra("PAGE_TITLE", title);
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        Iterator<String> it = jsonObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            Object valueObj = jsonObj.get(key);
                            // Only Boolean, String, Integer and Double values become typed extras;
                            // nested objects, arrays, longs and JSON null are skipped. For
                            // {"id":5,"name":"a"} the intent gets int extra id=5 and String extra
                            // name="a".
                            if (valueObj instanceof Boolean) {
                                intent.putExtra(key, (Boolean) valueObj);
                            } else if (valueObj instanceof String) {
                                intent.putExtra(key, valueObj.toString());
                            } else if (valueObj instanceof Integer) {
                                intent.putExtra(key, (Integer) valueObj);
                            }else if(valueObj instanceof Double){
                                intent.putExtra(key, (Double)valueObj);
                            }
                            //判断属性完毕立即打开指定页面
                            if(key.equals("finishAfterOpen")) {
                                // The flag was also stored as an extra above; here it decides
                                // whether the calling activity finishes right after launching. For
                                // example, {"finishAfterOpen":true} closes the current page once
                                // the new one starts.
                                finishAfterOpen = jsonObj.getBoolean("finishAfterOpen");
                            }
                        }

                    } catch (Exception e) {
                        // Malformed JSON is only logged: the page still opens with any extras
                        // added before the failure, and finishAfterOpen stays false unless it was
                        // already read.
                        e.printStackTrace();
                    }

                }
                fragment.getActivity().startActivity(intent);
                if(finishAfterOpen){
                    fragment.getActivity().finish();
                }
            }
        });
    }

    /**
     * Handles extras the same way as the three-argument overload, but launches for a result, so
     * the opening activity receives requestCode back, for example after the target calls
     * close(jsonStr).
     */
    @JavascriptInterface
    public void intent(final String url, final String title, final String jsonStr ,final int requestCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean finishAfterOpen=false;

                Intent intent = new Intent(fragment.getActivity(), BaseWebLoader.class);
                intent.putExtra("PAGE_URL", url);
                intent.putExtra("PAGE_TITLE", title);
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        Iterator<String> it = jsonObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            Object valueObj = jsonObj.get(key);

                            if (valueObj instanceof Boolean) {
                                intent.putExtra(key, (Boolean)valueObj);
                            } else if (valueObj instanceof String) {
                                intent.putExtra(key, valueObj.toString());
                            } else if (valueObj instanceof Integer) {
                                intent.putExtra(key, (Integer)valueObj);
                            }else if(valueObj instanceof Double){
                                intent.putExtra(key, (Double)valueObj);
                            }
                            //判断属性完毕立即打开指定页面
                            if(key.equals("finishAfterOpen")) {
                                finishAfterOpen = jsonObj.getBoolean("finishAfterOpen");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                fragment.getActivity().startActivityForResult(intent, requestCode);
                if(finishAfterOpen){
                    fragment.getActivity().finish();
                }
            }
        });
    }
    @JavascriptInterface
    public void intentLocal(final String activityName, final String jsonStr, final int requestCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Calls from pages that isAppPage rejects are dropped without any feedback to the
                // script.
                if (!isAppPage()) {
                    return;
                }
                try {
                    // activityName must be a fully qualified class name; an unknown name throws,
                    // is caught below, and its message is shown as a toast.
                    Class clz = Class.forName(activityName);
                    Intent intent = new Intent(fragment.getActivity(), clz);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        Iterator<String> it = jsonObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            // Unlike intent, every value is passed as a String extra: {"id":5}
                            // yields the String "5", so the target activity must parse it.
                            String value = jsonObj.get(key).toString();
                            intent.putExtra(key, value);
                        }
                    }
                    fragment.getActivity().startActivityForResult(intent, requestCode);
                }
                catch (Exception e){
                    e.printStackTrace();
                    toast(e.getMessage());

                }

            }
        });
    }

    /**
     * Same as the requestCode overload, but it starts the activity without expecting a result.
     */
    @JavascriptInterface
    public void intentLocal(final String activityName, final String jsonStr) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAppPage()) {
                    return;
                }
                try {

                    Class clz = Class.forName(activityName);
                    Intent intent = new Intent(fragment.getActivity(), clz);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        Iterator<String> it = jsonObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = jsonObj.get(key).toString();
                            intent.putExtra(key, value);
                        }
                    }
                    fragment.getActivity().startActivity(intent);
                }
                catch (Exception e){
                    e.printStackTrace();
                    toast(e.getMessage());
                }
            }
        });
    }


    /**
     * Runs directly on the bridge thread and returns an empty string instead of the token for
     * pages outside the app.
     */
    @JavascriptInterface
    public String getToken() {
        return isAppPage() ? MOACommonAction.getMobileOARequestToken() : "";
    }

    /**
     * 只有本应用的页面可以取token、配置值，打开本地页面
     */
    private boolean isAppPage() {
        // Casts the fragment, so this method and setResumeReload require the fragment to be an
        // EJSFragment.
        return JSBridge.isAppPage(((EJSFragment) fragment).currentUrl);
    }

    @JavascriptInterface
    public String getConfigValue(String key) {
       // Returns an empty string for pages outside the app; otherwise it returns the value
       // FrmDBService holds for key.
       return isAppPage() ? FrmDBService.getConfigValue(key) : "";
    }

    @JavascriptInterface
    public void close() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.getActivity().finish();

            }
        });

    }
    @JavascriptInterface
    public void close(final String jsonStr) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The string is passed through unparsed under "resultData" with RESULT_OK, which
                // the opener of the requestCode overloads reads when the result arrives.
                Intent intent=new Intent();
                intent.putExtra("resultData",jsonStr);
                fragment.getActivity().setResult(Activity.RESULT_OK,intent);

                fragment.getActivity().finish();
            }
        });

    }

    @JavascriptInterface
    public void toast(final String message) {
        // Used both by page script and by the error path of intentLocal; posting keeps the toast
        // on the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EpointToast.showShort(fragment.getActivity(),message);
            }
        });
    }

    @JavascriptInterface
    public void hideNavigationBackButton() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.getNbBar().nbBack.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Only sets a flag on the fragment, without posting to the handler.
     */
    @JavascriptInterface
    public void setResumeReload() {
        ((EJSFragment) fragment).setIsResumeRefreshPage(true);
    }
    @JavascriptInterface
    public void reloadPage() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // WebView methods must run on the thread that owns the view, hence the post.
                wv.reload();
            }
        });
    }

    @JavascriptInterface
    public void hideProgress() {
        // Called straight from the bridge thread, unlike the posted methods, so any thread
        // switching is left to the fragment.
        fragment.hideProgress();
    }

    @JavascriptInterface
    public void showProgress() {
        fragment.showProgress();

    }
}

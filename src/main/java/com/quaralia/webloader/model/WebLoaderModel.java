/*
 * Holds display options for a web loader page. The defaults show the navigation bar, back button
 * and load progress, hide the search bar, and auto-hide loading.
 */
package com.quaralia.webloader.model;

public class WebLoaderModel {

    public String pageUrl;
    public String pageTitle;
    public String customAPIPath = "";
    public boolean showNavigation = true;
    public String nbRightText;
    public String nbRightImage;
    public boolean showBackButton = true;
    public boolean showLoadProgress = true;
    public boolean showSearchBar = false;
    public boolean autoHideLoading = true;

    /**
     * Copies each field one by one, so a newly added field must be copied here too. String fields
     * are shared references, which String's immutability allows.
     */
    public WebLoaderModel copy() {
        WebLoaderModel model = new WebLoaderModel();
        model.customAPIPath = this.customAPIPath;
        model.showNavigation = this.showNavigation;
        model.nbRightText = this.nbRightText;
        model.nbRightImage = this.nbRightImage;
        model.showBackButton = this.showBackButton;
        model.showLoadProgress = this.showLoadProgress;
        model.showSearchBar=this.showSearchBar;
        model.autoHideLoading=autoHideLoading;
        model.pageTitle=pageTitle;
        model.pageUrl=pageUrl;
        return model;
    }
}

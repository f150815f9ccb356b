/*
 * Binds the views of MOAChooseAttachListActivity. inject finds each required view by id in the
 * source, casts it to the field's type and stores it, and reset nulls all thirteen fields. The ids
 * fall into three groups: six filter tabs, the file ListView, and six indicator lines under the
 * tabs.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOAChooseAttachListActivity$$ViewInjector<T extends MOAChooseAttachListActivity> implements ButterKnife.Injector<T> {
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when an id is not found in the source, and its message names the
        // field. A layout missing any of these ids therefore fails here, before the activity uses
        // them.
        View view;
        // The six tab layouts are all, doc, photo, music, video and other. The activity sets
        // itself as the click listener on each of them.
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_list_all, "field 'allLayout'");
        target.allLayout = (LinearLayout) finder.castView(view, R.id.moa_attach_manager_list_all, "field 'allLayout'");
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_list_doc, "field 'docLayout'");
        target.docLayout = (LinearLayout) finder.castView(view, R.id.moa_attach_manager_list_doc, "field 'docLayout'");
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_list_photo, "field 'photoLayout'");
        target.photoLayout = (LinearLayout) finder.castView(view, R.id.moa_attach_manager_list_photo, "field 'photoLayout'");
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_list_music, "field 'musicLayout'");
        target.musicLayout = (LinearLayout) finder.castView(view, R.id.moa_attach_manager_list_music, "field 'musicLayout'");
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_list_video, "field 'videoLayout'");
        target.videoLayout = (LinearLayout) finder.castView(view, R.id.moa_attach_manager_list_video, "field 'videoLayout'");
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_list_other, "field 'otherLayout'");
        target.otherLayout = (LinearLayout) finder.castView(view, R.id.moa_attach_manager_list_other, "field 'otherLayout'");
        // The file list that AttachDownloadAdapter fills.
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_listview, "field 'listView'");
        target.listView = (ListView) finder.castView(view, R.id.moa_attach_manager_listview, "field 'listView'");
        // Of the indicator lines, only the field line is animated. The other five are read only
        // for their x position as animation targets.
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_finish_line_all, "field 'line'");
        target.line = (LinearLayout) finder.castView(view, R.id.moa_attach_manager_finish_line_all, "field 'line'");
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_finish_line_doc, "field 'docLine'");
        target.docLine = (LinearLayout) finder.castView(view, R.id.moa_attach_manager_finish_line_doc, "field 'docLine'");
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_finish_line_photo, "field 'photoLine'");
        target.photoLine = (LinearLayout) finder.castView(view, R.id.moa_attach_manager_finish_line_photo, "field 'photoLine'");
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_finish_line_music, "field 'musicLine'");
        target.musicLine = (LinearLayout) finder.castView(view, R.id.moa_attach_manager_finish_line_music, "field 'musicLine'");
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_finish_line_video, "field 'videoLine'");
        target.videoLine = (LinearLayout) finder.castView(view, R.id.moa_attach_manager_finish_line_video, "field 'videoLine'");
        view = (View) finder.findRequiredView(source, R.id.moa_attach_manager_finish_line_other, "field 'otherLine'");
        target.otherLine = (LinearLayout) finder.castView(view, R.id.moa_attach_manager_finish_line_other, "field 'otherLine'");
    }

    /**
     * Every field set in inject is cleared here, so a new binding must be added to both methods.
     */
    public void reset(T target) {
        target.allLayout = null;
        target.docLayout = null;
        target.photoLayout = null;
        target.musicLayout = null;
        target.videoLayout = null;
        target.otherLayout = null;
        target.listView = null;
        target.line = null;
        target.docLine = null;
        target.photoLine = null;
        target.musicLine = null;
        target.videoLine = null;
        target.otherLine = null;
    }
}

/*
 * Connects the contact detail activity's view fields to views in a source by their ids, and
 * disconnects them again. inject looks up each id as a required view, casts it to the field's
 * declared type and assigns it. reset sets the same seventeen fields to null. A field added to one
 * method belongs in the other as well, so that after reset the target holds none of the looked-up
 * views.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.makeramen.RoundedImageView;

public class MOAContactsDetailActivity$$ViewInjector<T extends MOAContactsDetailActivity> implements ButterKnife.Injector<T>
{
    /**
     * findRequiredView throws when the id is missing from the source, so a layout lacking any of
     * these ids fails here rather than leaving a field null. The quoted string names the field in
     * that error.
     */
    public void inject(ButterKnife.Finder finder, final T target, Object source)
    {
        // One local is reused for every lookup, and each found view is cast and assigned before
        // the next lookup.
        View view;
        // The header group comes first: the back button, the rounded head image, the name, and the
        // three action areas for collection, chat and OA mail.
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_header_backbtn, "field 'backBtn'");
        target.backBtn = (ImageButton)finder.castView(view, R.id.moa_contact_detail_header_backbtn, "field 'backBtn'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_header_headImageView, "field 'headIv'");
        // castView checks the found view against the field's type, so an id that points to a
        // different widget class fails at injection.
        target.headIv = (RoundedImageView)finder.castView(view, R.id.moa_contact_detail_header_headImageView, "field 'headIv'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_header_name, "field 'nameTv'");
        target.nameTv = (TextView)finder.castView(view, R.id.moa_contact_detail_header_name, "field 'nameTv'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_header_collection, "field 'collectionView'");
        target.collectionView = (LinearLayout)finder.castView(view, R.id.moa_contact_detail_header_collection, "field 'collectionView'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_header_micro_message, "field 'microMessageView'");
        target.microMessageView = (LinearLayout)finder.castView(view, R.id.moa_contact_detail_header_micro_message, "field 'microMessageView'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_header_oa_mail, "field 'oaMailView'");
        target.oaMailView = (LinearLayout)finder.castView(view, R.id.moa_contact_detail_header_oa_mail, "field 'oaMailView'");
        // The detail rows follow: department, title, sex, mobile, office short number, home phone
        // and mail, all bound as TextViews.
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_deptname, "field 'deptTv'");
        target.deptTv = (TextView)finder.castView(view, R.id.moa_contact_detail_deptname, "field 'deptTv'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_title, "field 'titleTv'");
        target.titleTv = (TextView)finder.castView(view, R.id.moa_contact_detail_title, "field 'titleTv'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_sex, "field 'sexTv'");
        target.sexTv = (TextView)finder.castView(view, R.id.moa_contact_detail_sex, "field 'sexTv'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_moible, "field 'mobileTv'");
        target.mobileTv = (TextView)finder.castView(view, R.id.moa_contact_detail_moible, "field 'mobileTv'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_office_shortNo, "field 'officeShortNoTv'");
        target.officeShortNoTv = (TextView)finder.castView(view, R.id.moa_contact_detail_office_shortNo, "field 'officeShortNoTv'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_home_phone, "field 'homePhoneTv'");
        target.homePhoneTv = (TextView)finder.castView(view, R.id.moa_contact_detail_home_phone, "field 'homePhoneTv'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_mail, "field 'mailTv'");
        target.mailTv = (TextView)finder.castView(view, R.id.moa_contact_detail_mail, "field 'mailTv'");
        // The four tappable rows for calling the three numbers and sending mail are bound as
        // RelativeLayouts, matching the fields' declared types.
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_moible_call, "field 'mobileCallBtn'");
        target.mobileCallBtn = (RelativeLayout)finder.castView(view, R.id.moa_contact_detail_moible_call, "field 'mobileCallBtn'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_work_call, "field 'officeCallBtn'");
        target.officeCallBtn = (RelativeLayout)finder.castView(view, R.id.moa_contact_detail_work_call, "field 'officeCallBtn'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_homephone_call, "field 'homePhoneCallBtn'");
        target.homePhoneCallBtn = (RelativeLayout)finder.castView(view, R.id.moa_contact_detail_homephone_call, "field 'homePhoneCallBtn'");
        view = (View)finder.findRequiredView(source, R.id.moa_contact_detail_mail_call, "field 'mailBtn'");
        target.mailBtn = (RelativeLayout)finder.castView(view, R.id.moa_contact_detail_mail_call, "field 'mailBtn'");
    }

    /**
     * Nulls every field that inject assigned, in the same order, so the target keeps no reference
     * to the old views.
     */
    public void reset(T target)
    {
        target.backBtn = null;
        target.headIv = null;
        target.nameTv = null;
        target.collectionView = null;
        target.microMessageView = null;
        target.oaMailView = null;
        target.deptTv = null;
        target.titleTv = null;
        target.sexTv = null;
        target.mobileTv = null;
        target.officeShortNoTv = null;
        target.homePhoneTv = null;
        target.mailTv = null;
        target.mobileCallBtn = null;
        target.officeCallBtn = null;
        target.homePhoneCallBtn = null;
        target.mailBtn = null;
    }
}

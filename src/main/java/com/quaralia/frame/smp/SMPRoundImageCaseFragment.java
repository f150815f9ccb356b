/*
 * Loads images from four kinds of source (a remote http address, a file on external storage, a
 * drawable resource and an asset) into image views through the Universal Image Loader singleton.
 * Each call passes the same options from FrmAction, built with the head-background drawable, and
 * the layout is set first so the views can be found in it.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.widget.ImageView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SMPRoundImageCaseFragment extends SMPBaseFragment {

	ImageView ivItem1, ivItem2, ivItem3, ivItem4, roundImageView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The views looked up below come from this layout, so it has to be set before any
		// findViewById call.
		setLayout(R.layout.smp_roundimagecase);

		ivItem1 = (ImageView) findViewById(R.id.ivItem1);
		ivItem2 = (ImageView) findViewById(R.id.ivItem2);
		ivItem3 = (ImageView) findViewById(R.id.ivItem3);
		ivItem4 = (ImageView) findViewById(R.id.ivItem4);
		roundImageView = (ImageView) findViewById(R.id.roundImageView);

		ImageLoader imageLoader = ImageLoader.getInstance();

		// Load image, decode it to Bitmap and display Bitmap in ImageView (or
		// any other view which implements ImageAware interface)
		imageLoader.displayImage(
				"http://img4.duitang.com/uploads/item/201508/10/20150810161432_5ujhU.thumb.224_0.jpeg",
				ivItem1, FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));

		imageLoader.displayImage("file:///sdcard/epointapp/upload/20151230111541.jpg", ivItem2,
				FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));

		// The drawable scheme is followed by the numeric resource id, which is how the loader
		// finds a resource rather than a path.
		imageLoader.displayImage("drawable://" + R.drawable.ic_launcher, ivItem3,
				FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));

		imageLoader.displayImage("assets://reply-heads.jpg", ivItem4,
				FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));

		// The same remote image as the first item goes into the round view, so one picture appears
		// in both kinds of view.
		imageLoader.displayImage(
				"http://img4.duitang.com/uploads/item/201508/10/20150810161432_5ujhU.thumb.224_0.jpeg",
				roundImageView, FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));
	}

}

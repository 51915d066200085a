/*
 * Public view references for one comment row: a circular photo and five text views.
 */
package com.landalin.jntv.adapter;

import android.widget.TextView;

import com.landalin.jntv.view.CircleImageView;

public class CommentHolder {

	public CircleImageView photo;
	public TextView commenter, commented, content, time, what;
}

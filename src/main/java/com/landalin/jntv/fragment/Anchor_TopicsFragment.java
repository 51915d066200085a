package com.landalin.jntv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landalin.jntv.adapter.TODO_SimpleTextAdapter;

/**
 * Tab for an anchor's topics; it shows only placeholder text rows.
 */
public class Anchor_TopicsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ListView listview=new ListView(inflater.getContext());
		listview.setAdapter(new TODO_SimpleTextAdapter(getActivity(),"话题"));
		
		return listview;
	}
}

package com.landalin.jntv.fragment;

/***
 *
 * 优选活动
 */
public class YouxuanActivitiesFragment extends ColumnFragment {
}

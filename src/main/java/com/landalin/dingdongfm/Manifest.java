package com.landalin.dingdongfm;

public final class Manifest {
    public static final class permission {
        /**
         * Permission string named under the com.landalin.dingdongfm package.
         */
        public static final String JPUSH_MESSAGE="com.landalin.dingdongfm.permission.JPUSH_MESSAGE";
    }
}

/*
 * Holds shared constant values in nested groups: binder type codes, glass model codes, display
 * modes and DoF data types, plus the key string for an intent extra. All values are plain ints.
 * They are unique within a group but repeat across groups, so a code has meaning only together
 * with its group.
 */
package com.lanbevel.aidl;

public final class Constants {

    //获取类型
    public static final class BinderType{

        //默认什么都不是
        public static final int BINDER_NONE = -1;

        //配置参数更新服务
        public static final int BINDER_CONFIGURATION = 0;

        //监听器管理服务
        public static final int BINDER_LISTENER_MANAGER = 1;

        //眼镜数据服务
        public static final int BINDER_GLASS_SERVICE = 2;

    }

    //服务参数的key值
    public static final String BINDER_INTENT_EXTRA_PACKAGENAME = "intent_extra_packagename";

    //眼镜类型
    public static final class GlassType{

        //G350类型眼镜
        public static final int GLASS_TYPE_G350 = 0x0001;

        //G530类型眼镜
        public static final int GLASS_TYPE_G530 = 0x0002;

        //G510类型眼镜
        public static final int GLASS_TYPE_G510 = 0x0003;

        //G330类型眼镜
        public static final int GLASS_TYPE_G330 = 0x0004;

        //G455类型眼镜
        public static final int GLASS_TYPE_G455 = 0x0005;

        //未知型号的眼镜
        public static final int GLASS_TYPE_UNKNOWN = 0x0063;

    }

    //显示模式
    public static final class DisplayMode{
        //正常单目显示
        public static final int MODE_2D = 0x0000;

        //双目互动显示
        public static final int MODE_3D = 0x0001;
    }
    /**
     * Codes run from 0 to 4 with no gaps; the first three name a data source and the last two
     * continue the same sequence.
     */
    public static final class DofDataType{

        //安卓3dof类型
        public static final int TYPE_ANDROID_3DOF = 0x0000;

        //手柄3dof类型
        public static final int TYPE_CONTROLLER_DOF = 0x0001;

        //眼镜3dof类型
        public static final int TYPE_GLASS_DOF = 0x0002;

        public final static int TYPE_GET_THREE_DOF_POSE = 0x0003;

        public final static int TYPE_GET_SIX_DOF_POSE = 0x0004;

    }


}

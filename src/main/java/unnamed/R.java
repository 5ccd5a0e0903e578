package unnamed;

import com.mpaas.project.aar.convert.converter.FinalR;

public final class R {

    public static final class xml {

        public static final int h5_input_num = FinalR.invokeRInnerClassIntWithOutException("xml", "h5_input_num");
    }

    public static final class styleable {

        public static final int[] keyboard = FinalR.invokeRInnerClassArrayWithOutException("styleable", "keyboard");

        public static final int keyboard_randomkeys = FinalR.invokeRInnerClassIntWithOutException("styleable", "keyboard_randomkeys");

        public static final int keyboard_xml = FinalR.invokeRInnerClassIntWithOutException("styleable", "keyboard_xml");
    }

    public static final class style {

        public static final int AppBaseTheme = FinalR.invokeRInnerClassIntWithOutException("style", "AppBaseTheme_com_alipay_mobile_nebulauc");

        public static final int AppTheme = FinalR.invokeRInnerClassIntWithOutException("style", "AppTheme_com_alipay_mobile_nebulauc");
    }

    public static final class string {

        public static final int slm_uc_warning = FinalR.invokeRInnerClassIntWithOutException("string", "slm_uc_warning");
    }

    public static final class raw {

        public static final int tinydemo = FinalR.invokeRInnerClassIntWithOutException("raw", "tinydemo");
    }

    public static final class layout {

        public static final int h5_keyboard = FinalR.invokeRInnerClassIntWithOutException("layout", "com_alipay_mobile_nebulauc_h5_keyboard");
    }

    public static final class id {

        public static final int keyboard_layout = FinalR.invokeRInnerClassIntWithOutException("id", "keyboard_layout");

        public static final int keyboard_view = FinalR.invokeRInnerClassIntWithOutException("id", "keyboard_view");
    }

    public static final class drawable {

        public static final int btn_keyboard_key = FinalR.invokeRInnerClassIntWithOutException("drawable", "btn_keyboard_key");

        public static final int ic_ime_delete = FinalR.invokeRInnerClassIntWithOutException("drawable", "ic_ime_delete");

        public static final int iconfont_enter = FinalR.invokeRInnerClassIntWithOutException("drawable", "iconfont_enter");
    }

    public static final class color {

        public static final int UIControlStateHighlighted = FinalR.invokeRInnerClassIntWithOutException("color", "UIControlStateHighlighted");

        public static final int black = FinalR.invokeRInnerClassIntWithOutException("color", "black");

        public static final int gray = FinalR.invokeRInnerClassIntWithOutException("color", "gray");
    }

    public static final class attr {

        public static final int randomkeys = FinalR.invokeRInnerClassIntWithOutException("attr", "randomkeys");

        public static final int xml = FinalR.invokeRInnerClassIntWithOutException("attr", "xml");
    }
}

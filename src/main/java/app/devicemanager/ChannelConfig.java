/*
 * Converts between channel counts and small codes, and holds the drawable tables for channel and
 * preview icons.
 */
package app.devicemanager;

import com.tantos.easyvdp.R;

public class ChannelConfig {

    /**
     * Entries line up with the codes from toChannelCode, so channelNumbers[toChannelCode(4)] is
     * "4".
     */
    public static final String[] channelNumbers ={"1", "2", "4"};
    public static final int[] channelIcons ={R.drawable.icon_channel1, R.drawable.icon_channel2, R.drawable.icon_channel3};
    public static final int[] previewIcons ={R.drawable.preivew_selector_cam1, R.drawable.preivew_selector_cam2, R.drawable.preivew_selector_cctv1,R.drawable.preivew_selector_cctv2};
    public static final int[] previewIconsHorizontal ={R.drawable.preivew_selector_h_cam1, R.drawable.preivew_selector_h_cam2, R.drawable.preivew_selector_h_cctv1,R.drawable.preivew_selector_h_cctv2};

    /**
     * Type 1 gives 2 and type 2 gives 4; any other input, 0 included, gives 1.
     */
    public static int toChannelType(int type){
        int channelType = 1;
        switch (type){
            case 1:
                channelType = 2;
                break;
            case 2:
                channelType = 4;
                break;
        }
        return channelType;
    }

    /**
     * Counts 1, 2 and 4 give codes 0, 1 and 2; any other count also gives 0, the same as 1.
     */
    public static int toChannelCode(int num){
        int code = 0;
        switch (num){
            case 1:
                code = 0;
                break;
            case 2:
                code = 1;
                break;
            case 4:
                code = 2;
                break;
        }
        return code;
    }
}

/*
 * Static gateway to the player SDK. init must run first: it sets logging and vendor flags, creates
 * playerClient and the ClientCore singleton, and registers the cloud host from AppPreferences.
 * Until then, callCustomFunc would dereference a null playerClient. searchRecordFiles queries
 * recordings for a device and time range. It uses PlayerSearchCore for channel 0 and
 * PlayerQueryFile otherwise, and returns a copy of each file found.
 */
package app.player;

import android.content.Context;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerQueryFile;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.LogOut;
import com.Player.Source.TVideoFile;
import com.Player.web.websocket.ClientCore;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.qvlib.util.LogUtil;
import com.stream.NewAllStreamParser;

import java.util.ArrayList;
import java.util.List;

import app.config.GlobalConfig;
import app.config.LogState;
import utils.NetworkUtils;

public class PlayerManager {
    public static PlayerClient playerClient;
    public static ClientCore clientCore;

    /**
     * Synchronized on the class, so custom function calls from different threads run one at a
     * time.
     */
    synchronized public static byte[] callCustomFunc(String umid, String user, String password, int cmd, byte[] data) {
        return playerClient.CallCustomFunc(umid, user, password, cmd, data);
    }

    /**
     * Builds a new TVideoFile field by field, so each returned list entry is its own object rather
     * than the one the search object handed back.
     */
    public static TVideoFile copyVideoFile(TVideoFile file) {
        TVideoFile retFile = new TVideoFile();
        retFile.Channel = file.Channel;
        retFile.eday = file.eday;
        retFile.ehour = file.ehour;
        retFile.eminute = file.eminute;
        retFile.emonth = file.emonth;
        retFile.eminute = file.eminute;
        retFile.esecond = file.esecond;
        retFile.eyear = file.eyear;
        retFile.FileName = file.FileName;
        retFile.nFileSize = file.nFileSize;
        retFile.nFileType = file.nFileType;
        retFile.nParam1 = file.nParam1;
        retFile.nParam2 = file.nParam2;
        retFile.sday = file.sday;
        retFile.shour = file.shour;
        retFile.sminute = file.sminute;
        retFile.smonth = file.smonth;
        retFile.ssecond = file.ssecond;
        retFile.syear = file.syear;
        return retFile;
    }

    public static void init(Context context) {
        LogOut.isShow = LogState.logEnabled;
        NewAllStreamParser.SetVendorClientFlag("tdks", "tiandikuanshi");//有公网是否客户端特殊标示
        ClientCore.setClientCustomFlag("G0006", 1);//客户端自定义标识  公网需
        playerClient = new PlayerClient();
        // Creates a parser only if the new PlayerClient has none.
        if (playerClient.Newstreamparser == null) {
            playerClient.Newstreamparser = new NewAllStreamParser();
        }
        clientCore = ClientCore.getInstance();
        ClientCore.isSuportLocalAlarmPush = true;
        clientCore.setLocalList(true); //是否支持局域网搜索
        // Passes 2 on a mobile network and 1 otherwise.
        int netType = NetworkUtils.isMobileNetwork(context) ? 2 : 1;
        NewAllStreamParser.in_usLocalDevUdp = false;
        String cloudInAddr = AppPreferences.getInstance().getCloudHost();
        int cloudInPort = AppPreferences.getInstance().getCloudPort();
        // regionType 1 selects the China app ID; any other value selects the foreign one.
        String cloudAppId = (GlobalConfig.regionType != 1) ? "<CLOUD_APP_ID_FOREIGN>" : "<CLOUD_APP_ID_CHINA>";
        LogUtil.i("sdk init: " + cloudInAddr + " : " + cloudInPort);
        // Registers the cloud host and port with this device's ID, the network type, the app ID
        // and the app version code as a string; the last argument is an empty string.
        clientCore.setupHost(context, cloudInAddr, cloudInPort, NetworkUtils.getDeviceId(context), netType,
                cloudAppId, String.valueOf(NetworkUtils.getVersionCode(context)), ""); //内网穿透服务器
    }

    /**
     * 录像文件查询
     *
     * @param sDevId          设备ID
     * @param sStartTime      开始时间
     * @param sEndTime        结束时间
     * @param nFileCreateMode 文件创建模式 0x01-定时录像 0x02-报警录像 0x04-手动录像 0xFF-全部
     * @param channelId       通道号，为 0 时使用 PlayerSearchCore 查询
     * @return 录像文件列表
     */
    public static List<TVideoFile> searchRecordFiles(String sDevId, Date_Time sStartTime, Date_Time sEndTime, int nFileCreateMode, Context context, int channelId) {
        List<TVideoFile> fileList = new ArrayList<>();
        long result;
        PlayerQueryFile query = new PlayerQueryFile();
        // Both search objects are created on every call, whichever one is used, and both are
        // released before returning.
        PlayerSearchCore newerCore = new PlayerSearchCore(context);

        if (channelId == 0) {
            // Channel 0 passes the caller's mode bits unchanged to PlayerSearchCore.
            result = newerCore.SearchRecFileEx(sDevId, sStartTime, sEndTime, nFileCreateMode);
        } else {
            // Maps the documented mode values to PlayerQueryFile constants; any other value, such
            // as 0x03, is passed through unchanged.
            switch (nFileCreateMode) {
                case 0x01:
                    nFileCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_TIMER;
                    break;
                case 0x02:
                    nFileCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALARM;
                    break;
                case 0x04:
                    nFileCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_MANUAL;
                    break;
                case 0xFF:
                    nFileCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL;
                    break;
            }
            result = query.QueryFile(sDevId, channelId, sStartTime, sEndTime, PlayerQueryFile.NPC_D_MON_FILE_TYPE_RECORD, nFileCreateMode, PlayerQueryFile.NPC_D_MON_ALARM_EVENT_ALL);
        }

        // A result of 0 or less yields an empty list rather than an error.
        if (result > 0L) {
            TVideoFile pFile;
            while (true) {
                if (channelId == 0) {
                    pFile = newerCore.GetNextRecFile();
                } else {
                    pFile = query.GetNextRecFile();
                }
                // GetNextRecFile returning null marks the end of the results.
                if (pFile == null) {
                    break;
                }
                fileList.add(copyVideoFile(pFile));
            }
        }
        query.Release();
        newerCore.Release();
        return fileList;
    }
}

/*
 * A fragment that lists nine preset lighting modes and up to five user-defined modes for the
 * device picked by MyApplication.ui, and sends the chosen one as a 20-byte packet through
 * MyApplication.writeByteToMacLight. Tapping a preset row goes through sedData with code row +
 * 0x40, while tapping a custom button goes through diyBut and sedDIy with code diyMode + 0x50.
 * sedModeData and diy hold the last choice so setUserVisibleHint can resend it whenever the
 * fragment becomes visible. Adding or long-pressing a custom button opens DiyActivity with request
 * code 1, and onActivityResult then calls diyUpadta to rebuild the buttons from the device's list.
 */
package com.fenvara.homepluslight.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.activity.DiyActivity;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.tools.DeviceItem;
import com.fenvara.homepluslight.tools.DiyItem;
import com.fenvara.homepluslight.tools.ModeAdapter;
import com.fenvara.homepluslight.tools.ModeBean;

import java.util.ArrayList;
import java.util.List;

public class mode1 extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Rows of the preset list, in the same order as the adapter; a row's index plus 0x40 is the
     * code sent for it.
     */
    private List<ModeBean> Modes;
    /**
     * Index of the highlighted preset row. It keeps its value after a custom mode is picked, so a
     * later row tap clears that row again.
     */
    private int selectedPosition;
    private ModeAdapter adapterMode;
    int currentSpeed = 100;
    int currentMode = 0;
    /**ui界面*/
    private View uiView;
    /**当前模式*/
    private int sedModeData;
    /**
     * Set by diyUpadta; onClick and diyBut read its custom list, so diyUpadta must have run first.
     */
    private DeviceItem deviceItem;
    private Button diyBut1;
    private Button diyBut2;
    private Button diyBut3;
    private Button diyBut4;
    private Button diyBut5;
    /**当前自定义模式*/
    private DiyItem diy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Resends the last choice on becoming visible. Codes of 80 (0x50) or more come from
        // diyBut, so the stored diy entry is used; lower codes are preset rows.
        if (isVisibleToUser){
            if (sedModeData >=80){
                sedDIy(sedModeData,diy.getSeep(),diy.getColors().size(),diy.getColors());
            }else {
                sedData(sedModeData);
            }
            Log.i("mike", "11111setUserVisibleHint1--"+sedModeData);
        }else {
            Log.i("mike", "11111setUserVisibleHint2");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mode1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uiView = view;
        RecyclerView item_mode_list = view.findViewById(R.id.item_mode_list);
        Modes = new ArrayList<>();
        Modes.add( new ModeBean(false, R.mipmap.preset_mode_icon_water,getString(R.string.Symphony_flowing_wate),getString(R.string.Symphony_flowing_wate_info),false));
        Modes.add( new ModeBean(false, R.mipmap.preset_mode_icon_liuxing,getString(R.string.Meteor_showe),getString(R.string.Meteor_showe_info),false));
        Modes.add( new ModeBean(false, R.mipmap.preset_mode_icon_breathe,getString(R.string.Breathing_gradient),getString(R.string.Breathing_gradient_info),false));
        Modes.add( new ModeBean(false, R.mipmap.preset_mode_icon_snow,getString(R.string.Snow_falling),getString(R.string.Snow_falling_info),false));
        Modes.add( new ModeBean(false, R.mipmap.preset_mode_icon_goodnight,getString(R.string.good_night),getString(R.string.good_night_info),false));
        Modes.add( new ModeBean(false, R.mipmap.preset_mode_icon_romantic,getString(R.string.Heartbeat),getString(R.string.Heartbeat_info),false));
        Modes.add( new ModeBean(false, R.mipmap.preset_mode_icon_langman,getString(R.string.Romantic),getString(R.string.Romantic_info),false));
        Modes.add( new ModeBean(false, R.mipmap.preset_mode_icon_candle,getString(R.string.candlelight_dinner),getString(R.string.candlelight_dinner_info),false));
        Modes.add( new ModeBean(false, R.mipmap.preset_mode_icon_movie,getString(R.string.Movie_moment),getString(R.string.Movie_moment_info),false));

        adapterMode = new ModeAdapter(getContext());
        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        item_mode_list.setLayoutManager(mLayoutManager);
        item_mode_list.setAdapter(adapterMode);
        adapterMode.setLists(Modes);
        adapterMode.setItemClickListener(new ModeAdapter.OnRecyclerViewClickListener() {
            @Override
            public void onItemLongClickListener(View view) {
            }

            @Override
            public void onItemClickListener(View view) {
                // Turns the clicked row view back into its index in Modes.
                int position = item_mode_list.getChildAdapterPosition(view);
                Log.i("main", "onViewCreated"+position);
                // Tapping a preset takes the highlight away from every custom button.
                noDiy(uiView);
                // The old row is cleared before selectedPosition is overwritten; otherwise it would
                // stay highlighted.
                Modes.get(selectedPosition).setSelected(false);
                selectedPosition = position;
                Modes.get(selectedPosition).setSelected(true);
                adapterMode.notifyDataSetChanged();
                // Example: tapping the third row (index 2) sends 0x42 and stores 66 in
                // sedModeData.
                sedData(selectedPosition+0x40);
                sedModeData = selectedPosition+0x40;
            }

        });
        Log.i("main", "onViewCreated");
        view.findViewById(R.id.diyAdd).setOnClickListener(this);
        diyBut1 = view.findViewById(R.id.diyBut1);
        diyBut1.setOnClickListener(this);
        // GONE keeps hidden buttons from taking space until diyUpadta runs on the next line and
        // switches them to INVISIBLE or VISIBLE.
        diyBut1.setVisibility(View.GONE);
        diyBut2 = view.findViewById(R.id.diyBut2);
        diyBut2.setOnClickListener(this);
        diyBut2.setVisibility(View.GONE);
        diyBut3 = view.findViewById(R.id.diyBut3);
        diyBut3.setOnClickListener(this);
        diyBut3.setVisibility(View.GONE);
        diyBut4 = view.findViewById(R.id.diyBut4);
        diyBut4.setOnClickListener(this);
        diyBut4.setVisibility(View.GONE);
        diyBut5= view.findViewById(R.id.diyBut5);
        diyBut5.setOnClickListener(this);
        diyBut5.setVisibility(View.GONE);
        diyUpadta();
        diyBut1.setOnLongClickListener(this);
        diyBut2.setOnLongClickListener(this);
        diyBut3.setOnLongClickListener(this);
        diyBut4.setOnLongClickListener(this);
        diyBut5.setOnLongClickListener(this);
        // Row 5 starts highlighted and sedModeData becomes 0x45. Nothing is sent here;
        // setUserVisibleHint sends it when the fragment is shown.
        selectedPosition = 5;
        Modes.get(selectedPosition).setSelected(true);
        adapterMode.notifyDataSetChanged();
        sedModeData = selectedPosition+0x40;
    }

    /**信息刷新*/
    private void diyUpadta(){

        // INVISIBLE, unlike GONE, keeps each button's space in the layout, so the buttons keep
        // their positions whatever the list size.
        diyBut1.setVisibility(View.INVISIBLE);
        diyBut2.setVisibility(View.INVISIBLE);
        diyBut3.setVisibility(View.INVISIBLE);
        diyBut4.setVisibility(View.INVISIBLE);
        diyBut5.setVisibility(View.INVISIBLE);
        // Looks up the current device again on every refresh, so a list edited in DiyActivity is
        // picked up.
        deviceItem = MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui);
        // Button n shows entry n of the list; any entries past the fifth get no button.
        for (int i = 0; i < deviceItem.getDiyList().size(); i++) {
            if (i==0){
                diyBut1.setVisibility(View.VISIBLE);
                diyBut1.setText(deviceItem.getDiyList().get(i).getDiyName());
            }else if (i==1){
                diyBut2.setVisibility(View.VISIBLE);
                diyBut2.setText(deviceItem.getDiyList().get(i).getDiyName());
            }else if (i==2){
                diyBut3.setVisibility(View.VISIBLE);
                diyBut3.setText(deviceItem.getDiyList().get(i).getDiyName());
            }else if (i==3){
                diyBut4.setVisibility(View.VISIBLE);
                diyBut4.setText(deviceItem.getDiyList().get(i).getDiyName());
            }else if (i==4){
                diyBut5.setVisibility(View.VISIBLE);
                diyBut5.setText(deviceItem.getDiyList().get(i).getDiyName());
            }
        }
    }
    /**发送预设模式*/
    private void sedData(int mode) {
        // Preset packet: 0xCD header, the mode code, seventeen zero bytes and a 0x12 trailer, 20
        // bytes in all, the same length as sedDIy's packet.
        MyApplication.getInstance().writeByteToMacLight(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(), new byte[]{(byte) 0xCD, (byte) mode,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0x12});
    }
    /**发送自定义模式*/
    private void sedDIy(int mode,int seep,int num,List<Integer> colors) {
        // 0x14 is 20 bytes; byte 2 holds the speed, byte 3 the colour count, and bytes 4 up to 18
        // hold the colours, with 0x12 as the trailer in byte 19.
        byte[] data = new byte[0x14];
        data[0] = (byte) 0xCD;
        data[1] = (byte) mode;
        data[2] = (byte) seep;
        data[3] = (byte) num;
        data[4] = 0;
        data[5] = 0;
        data[6] = 0;
        data[7] = 0;
        data[8] = 0;
        data[9] = 0;
        data[10] = 0;
        data[11] = 0;
        data[12] = 0;
        data[13] = 0;
        data[14] = 0;
        data[15] = 0;
        data[16] = 0;
        data[17] = 0;
        data[18] = 0;
        data[19] = 0x12;
        // Colour i fills bytes 3i+4, 3i+5 and 3i+6 with its high, middle and low bytes. Example:
        // 0xFF8000 as colour 0 gives data[4]=0xFF, data[5]=0x80, data[6]=0x00; the fifth colour
        // ends at byte 18, just before the trailer.
        for (int i = 0; i < num; i++) {
            data[i*3+6] = (byte) (colors.get(i) & 0x000000FF);
            data[i*3+6-1] = (byte) ((colors.get(i) & 0x0000FF00) >> 8);
            data[i*3+6-2] = (byte) ((colors.get(i) & 0x00FF0000) >> 16);
        }
        MyApplication.getInstance().writeByteToMacLight(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(), data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**自定义模式列表*/
            case R.id.diyAdd:
                /**最多五个自定义模式*/
                if (deviceItem.getDiyList().size() >4){
                    Toast.makeText(getContext(), getText(R.string.addDiys), Toast.LENGTH_SHORT).show();
                    break;
                }
                // addDiy 0 tells DiyActivity to create a new entry; the long-press handler sets it
                // to the button's one-based number instead.
                MyApplication.getInstance().addDiy = 0;
                startActivityForResult(new Intent(getContext(), DiyActivity.class), 1);
                break;
            /**启用自定义1*/
            case R.id.diyBut1:
                // diyBut first resets all five backgrounds through noDiy, so only the clicked
                // button is left with the highlighted background set on the next line.
                diyBut(0,uiView);
                // findViewById on v returns v itself, since the id matches the clicked button.
                v.findViewById(R.id.diyBut1).setBackgroundResource(R.drawable.diy_itme2);
                break;
            /**启用自定义2*/
            case R.id.diyBut2:
                diyBut(1,uiView);
                v.findViewById(R.id.diyBut2).setBackgroundResource(R.drawable.diy_itme2);
                break;
            /**启用自定义3*/
            case R.id.diyBut3:
                diyBut(2,uiView);
                v.findViewById(R.id.diyBut3).setBackgroundResource(R.drawable.diy_itme2);
                break;
            /**启用自定义4*/
            case R.id.diyBut4:
                diyBut(3,uiView);
                v.findViewById(R.id.diyBut4).setBackgroundResource(R.drawable.diy_itme2);
                break;
            /**启用自定义5*/
            case R.id.diyBut5:
                diyBut(4,uiView);
                v.findViewById(R.id.diyBut5).setBackgroundResource(R.drawable.diy_itme2);
                break;
            default:
                break;
        }
    }
    /**
     * Index is the zero-based button number and matches the position in the device's custom list.
     * The chosen entry is kept in diy so setUserVisibleHint can resend it later.
     */
    private void diyBut(int index,View view) {
        diy = deviceItem.getDiyList().get(index);
        sedModeData = diy.getDiyMode() + 0x50;
        // Only clears the preset highlight; selectedPosition is left unchanged so the next row tap
        // clears the same row.
        Modes.get(selectedPosition).setSelected(false);
        adapterMode.notifyDataSetChanged();
        // The code is the entry's mode plus 0x50, which keeps every custom code at or above the 80
        // threshold that setUserVisibleHint checks.
        sedDIy(diy.getDiyMode() + 0x50,diy.getSeep(),diy.getColors().size(),diy.getColors());
        noDiy(view);
    }
    /**
     * Puts the plain background on all five custom buttons, visible or not.
     */
    private void noDiy(View view) {
        view.findViewById(R.id.diyBut1).setBackgroundResource(R.drawable.diy_itme);
        view.findViewById(R.id.diyBut2).setBackgroundResource(R.drawable.diy_itme);
        view.findViewById(R.id.diyBut3).setBackgroundResource(R.drawable.diy_itme);
        view.findViewById(R.id.diyBut4).setBackgroundResource(R.drawable.diy_itme);
        view.findViewById(R.id.diyBut5).setBackgroundResource(R.drawable.diy_itme);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("mode1", requestCode + "--" + resultCode);
        getActivity();

        // Refreshes the buttons whatever resultCode is, so a cancelled edit also redraws them from
        // the stored list.
        switch (requestCode) {
            //跳转到自定义页面：
            case 1:
                diyUpadta();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            /**长按自定义1*/
            case R.id.diyBut1:
                // Long-pressing button n opens DiyActivity with addDiy = n, one-based, to edit
                // that entry instead of adding one.
                MyApplication.getInstance().addDiy = 1;
                startActivityForResult(new Intent(getContext(), DiyActivity.class), 1);
                break;
            /**长按自定义2*/
            case R.id.diyBut2:
                MyApplication.getInstance().addDiy = 2;
                startActivityForResult(new Intent(getContext(), DiyActivity.class), 1);
                break;
            /**长按自定义3*/
            case R.id.diyBut3:
                MyApplication.getInstance().addDiy = 3;
                startActivityForResult(new Intent(getContext(), DiyActivity.class), 1);
                break;
            /**长按自定义4*/
            case R.id.diyBut4:
                MyApplication.getInstance().addDiy = 4;
                startActivityForResult(new Intent(getContext(), DiyActivity.class), 1);
                break;
            /**长按自定义5*/
            case R.id.diyBut5:
                MyApplication.getInstance().addDiy = 5;
                startActivityForResult(new Intent(getContext(), DiyActivity.class), 1);
                break;
            default:
                break;
        }
        // Returning false does not consume the long press, so the platform may also deliver the
        // normal click to onClick.
        return false;
    }

}

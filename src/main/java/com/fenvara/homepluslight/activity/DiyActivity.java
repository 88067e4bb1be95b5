/*
 * Edits one lighting "DIY" entry for the device at index ui in MyApplication's userDeviceList: a
 * name, a speed from the seek bar, one of seven modes, and up to five colours. View_init either
 * starts a fresh DiyItem (addDiy == 0) or copies the stored entry at addDiy-1. All edits go to
 * that working diyItem until Save or Delete writes the device's diyList and persists it through
 * litePalDevChange. Colours arrive from a dialog built in showcolor, through preset swatches or
 * two picker views. Each one is appended to diyItem.colors, and colorChange then redraws the five
 * swatches from that list.
 */
package com.fenvara.homepluslight.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.tools.DiyItem;
import com.fenvara.homepluslight.view.ColorPickerView;
import com.fenvara.homepluslight.view.color_kuai;
import com.skydoves.colorpickerview.listeners.ColorListener;

import java.util.ArrayList;
import java.util.List;

public class DiyActivity extends Activity implements View.OnClickListener,View.OnLongClickListener{
    /**
     * Title label; shows the add or update caption depending on addDiy.
     */
    private TextView name;
    /**
     * Working copy edited by every control here; it only reaches the device's diyList when Save is
     * pressed.
     */
    private DiyItem diyItem;
    /**
     * Five swatches showing diyItem.colors in order; swatch n shows the colour at index n-1 and is
     * hidden when there is none.
     */
    private color_kuai diyBut1,diyBut2,diyBut3,diyBut4,diyBut5;
    /**
     * Last colour reported by either picker, or the preset just clicked; the value appended when a
     * pick is committed.
     */
    private int pickedColor;
    /**
     * The colour dialog currently open; assigned in showcolor and dismissed by every commit path,
     * so preset and picker handlers rely on showcolor having run first.
     */
    AlertDialog dialog;
    private EditText editTextTextPersonName;
    private TextView modename;
    /**
     * Mode names whose list index is the value stored by setDiyMode, so the order of the adds in
     * View_init defines the mode numbers.
     */
    List<String> modeL = new ArrayList<String>();
    private SeekBar shudu_seekbar;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor is only called from API 23 (M) upward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_diy);
        View_init();
    }
    /**
     * Wires every control, then loads or creates the working item, and ends with colorChange so
     * swatches match the loaded colours.
     */
    public void View_init(){
        // Seven modes, indices 0 to 6; a stored diyMode outside this range would make modeL.get
        // throw when editing.
        modeL.add(getResources().getString(R.string.fade_in_and_fade_out));
        modeL.add(getResources().getString(R.string.Jump));
        modeL.add(getResources().getString(R.string.Flashing));
        modeL.add(getResources().getString(R.string.Marquee));
        modeL.add(getResources().getString(R.string.Flow));
        modeL.add(getResources().getString(R.string.Gradual_flow));
        modeL.add(getResources().getString(R.string.chase));
        modename=findViewById(R.id.modename);

        diyBut1=(color_kuai)findViewById(R.id.diyBut1);
        diyBut1.setOnClickListener(this);
        diyBut1.setOnLongClickListener(this);
        // Swatches start hidden; colorChange at the end of this method shows those that have a
        // colour.
        diyBut1.setVisibility(View.INVISIBLE);

        diyBut2=(color_kuai)findViewById(R.id.diyBut2);
        diyBut2.setOnClickListener(this);
        diyBut2.setVisibility(View.INVISIBLE);

        diyBut3=(color_kuai)findViewById(R.id.diyBut3);
        diyBut3.setOnClickListener(this);
        diyBut3.setVisibility(View.INVISIBLE);

        diyBut4=(color_kuai)findViewById(R.id.diyBut4);
        diyBut4.setOnClickListener(this);
        diyBut4.setVisibility(View.INVISIBLE);

        diyBut5=(color_kuai)findViewById(R.id.diyBut5);
        diyBut5.setOnClickListener(this);
        diyBut5.setVisibility(View.INVISIBLE);


        diyBut1.setOnLongClickListener(this);
        diyBut2.setOnLongClickListener(this);
        diyBut3.setOnLongClickListener(this);
        diyBut4.setOnLongClickListener(this);
        diyBut5.setOnLongClickListener(this);

        findViewById(R.id.diySave).setOnClickListener(this);
        editTextTextPersonName=findViewById(R.id.editTextTextPersonName);
        shudu_seekbar=findViewById(R.id.shudu_seekbar);
        name=(TextView) findViewById(R.id.diyName);

        // addDiy == 0 selects "add new"; a new item starts in mode 0 with no colours, and the
        // delete button stays hidden since there is nothing stored to remove.
        if (MyApplication.getInstance().addDiy==0){
            name.setText(R.string.addDiyr);
            diyItem=new DiyItem();
            diyItem.setDiyMode(0);
            findViewById(R.id.diydle).setVisibility(View.INVISIBLE);
            findViewById(R.id.diydle).setOnClickListener(this);
        }else {
            name.setText(R.string.updataDiyr);
            // addDiy is one-based here, so addDiy-1 is the list index. The same offset is used
            // when saving and deleting.
            // The item is edited as a copy, so leaving without saving keeps the stored one unchanged.
            DiyItem saved=MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDiyList().get(MyApplication.getInstance().addDiy-1);
            diyItem=new DiyItem();
            diyItem.setDiyName(saved.getDiyName());
            diyItem.setSeep(saved.getSeep());
            diyItem.setDiyMode(saved.getDiyMode());
            diyItem.setColors(new ArrayList<>(saved.getColors()));
            findViewById(R.id.diydle).setVisibility(View.VISIBLE);
            findViewById(R.id.diydle).setOnClickListener(this);
            editTextTextPersonName.setText(diyItem.getDiyName());
            shudu_seekbar.setProgress(diyItem.getSeep());
            modename.setText(modeL.get(diyItem.getDiyMode()));
        }

        findViewById(R.id.return3).setOnClickListener(this);

        findViewById(R.id.diyColorAdd).setOnClickListener(this);

        findViewById(R.id.diyModeode).setOnClickListener(this);

        colorChange();
    }
    /**
     * Adapter for the mode dialog list; it reads the outer diyItem on every bind, so the tick
     * follows the current mode without extra state.
     */
    public class diyModeAdapter extends BaseAdapter{
        private LayoutInflater mInflater = null;
        private Context mContext;
        private List<String> mArrayList = null;
        /**
         * Not read by any code in this adapter.
         */
        private int itms = 0;

        public diyModeAdapter(Context context, List<String> list) {
            this.mContext = context;
            this.mArrayList = list;
            this.mInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, giving zero rows.
            return mArrayList == null ? 0 : mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return (mArrayList == null) ? null : mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row id equals position, which is also the mode number passed to setDiyMode.
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
            // tag, while a reused row takes the holder from its tag.
            ViewHolder mViewHolder =  null;
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_diy_mode,parent,false);
                mViewHolder = new ViewHolder();
                mViewHolder.devIocImg=convertView.findViewById(R.id.duigou);
                mViewHolder.devNameText=convertView.findViewById(R.id.diy_mode_info);
                mViewHolder.linearLayout=convertView.findViewById(R.id.xian);
                convertView.setTag(mViewHolder);
            }else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // The separator line is hidden only on the last row; with seven modes that is position
            // 6.
            if(position==mArrayList.size()-1){
                mViewHolder.linearLayout.setVisibility(View.GONE);
            }else{
                mViewHolder.linearLayout.setVisibility(View.VISIBLE);
            }
            // Only the row whose position equals the item's current mode shows the tick.
            if(diyItem.getDiyMode()==position) {
                mViewHolder.devIocImg.setVisibility(View.VISIBLE);
            }else {
                mViewHolder.devIocImg.setVisibility(View.GONE);
            }
            mViewHolder.devNameText.setText(mArrayList.get(position));
            return convertView;
        }
        class ViewHolder {
            ImageView devIocImg;
            TextView devNameText;
            LinearLayout linearLayout;
        }
    }
    /**
     * Opens a list of modes; choosing a row sets the mode on the working item, updates the label
     * and closes the dialog.
     */
    private void showmode() {
        getLayoutInflater();
        View dialogView = LayoutInflater.from(this).inflate(R.menu.dialog_diy_mode, null);
        ListView diymodelist=dialogView.findViewById(R.id.diyModeList);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        diyModeAdapter adapter = new diyModeAdapter(getApplicationContext(), modeL);
        diymodelist.setAdapter(adapter);
        diymodelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                diyItem.setDiyMode(position);
                modename.setText(modeL.get(position));
                alertDialog.dismiss();
            }
        });
        // show() runs before setContentView and setAttributes, so the window exists when its
        // content and layout are replaced; the second show() at the end runs after those changes.
        alertDialog.show();

        alertDialog.setCancelable(true);

        Window window = alertDialog.getWindow();
        window.setContentView(dialogView);

        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        // All three values scale with display width; on a 1080-pixel-wide display x = 216, y = 540
        // and width = 540.
        layoutParams.x=(int) (display.getWidth()*0.2);
        layoutParams.y=(int) (display.getWidth()*0.5);
        layoutParams.width=(int)(display.getWidth()*0.5);
        alertDialog.getWindow().setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.mipmap.touming);
        alertDialog.show();
    }
    /**
     * Builds the add-colour dialog with nine preset swatches, a horizontal gradient bar and a
     * round picker; each path appends one colour, closes the dialog and redraws the swatches.
     */
    private void showcolor(){
        getLayoutInflater();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_diy_color, null);
        color_kuai color_kuai1=dialogView.findViewById(R.id.color_but1);
        color_kuai1.setColor_hu_color(0xFFFF0000);
        // Preset clicks go to onClick by view id; the colour appended there comes from onClick's
        // constants, not from the colour set on the swatch here.
        color_kuai1.setOnClickListener(this);
        color_kuai color_kuai2=dialogView.findViewById(R.id.color_but2);
        color_kuai2.setColor_hu_color(0xFFF19149);
        color_kuai2.setOnClickListener(this);
        color_kuai color_kuai3=dialogView.findViewById(R.id.color_but3);
        color_kuai3.setColor_hu_color(0xFFFFF100);
        color_kuai3.setOnClickListener(this);
        color_kuai color_kuai4=dialogView.findViewById(R.id.color_but4);
        color_kuai4.setColor_hu_color(0xFF009944);
        color_kuai4.setOnClickListener(this);
        color_kuai color_kuai5=dialogView.findViewById(R.id.color_but5);
        color_kuai5.setColor_hu_color(0xFF009E96);
        color_kuai5.setOnClickListener(this);


        color_kuai color_kuai6=dialogView.findViewById(R.id.color_but11);
        color_kuai6.setColor_hu_color(0xFF00A0E9);
        color_kuai6.setOnClickListener(this);
        color_kuai color_kuai7=dialogView.findViewById(R.id.color_but12);
        color_kuai7.setColor_hu_color(0xFF0000FF);
        color_kuai7.setOnClickListener(this);
        color_kuai color_kuai8=dialogView.findViewById(R.id.color_but13);
        color_kuai8.setColor_hu_color(0xFFE4007F);
        color_kuai8.setOnClickListener(this);
        color_kuai color_kuai9=dialogView.findViewById(R.id.color_but14);
        color_kuai9.setColor_hu_color(0xFFFFFFFF);
        color_kuai9.setOnClickListener(this);


        ColorPickerView colorPickerView = dialogView.findViewById(R.id.colortiao);
        colorPickerView.setIndicatorColor(Color.WHITE);
        colorPickerView.setOrientation(ColorPickerView.Orientation.HORIZONTAL);
        // Gradient stops run red, purple, blue, cyan, green, yellow and back to red.
        colorPickerView.setColors(0xFFFF0000, 0xFF800080, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000);
        colorPickerView.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView colorPickerView, int color) {
                // Only records the colour while dragging; nothing is appended until
                // onStopTrackingTouch.
                pickedColor=color;
                Log.i("Color1","" + String.format("#%X", color));
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView colorPickerView) {

            }

            @Override
            public void onStopTrackingTouch(ColorPickerView colorPickerView) {
                // pickedColor holds the last colour reported by onColorChanged. The colour is committed
                // only when the drag ends.
                diyItem.colors.add(pickedColor);
                dialog.dismiss();
                colorChange();
            }
        });

        com.skydoves.colorpickerview.ColorPickerView colorPickerView2 =dialogView.findViewById(R.id.coloryuan);
        // The round picker has no end-of-drag callback, so the commit happens on ACTION_UP
        // instead.
        colorPickerView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_UP:
                        diyItem.colors.add(pickedColor);
                        dialog.dismiss();
                        colorChange();
                        break;
                }
                // Returning false leaves the event unconsumed, so the picker still handles the
                // touch itself.
                return false;
            }
        });

        // Keeps pickedColor current while the round picker reports selections; the touch listener
        // above appends it.
        colorPickerView2.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(int color, boolean fromUser) {
                pickedColor=color;
            }
        });

        // Stored in the field so the preset handlers in onClick and the picker callbacks above can
        // dismiss it.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        window.setContentView(dialogView);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Fixed at 900 pixels, unlike the mode dialog, which scales with the display.
        layoutParams.width=900;
        dialog.getWindow().setAttributes(layoutParams);

        window.setBackgroundDrawableResource(R.mipmap.touming);
        dialog.show();
    }
    /**
     * Hides all five swatches and then shows one per colour, so a removed colour's swatch does not
     * stay visible. With three colours, swatches 1 to 3 are shown and 4 and 5 stay hidden.
     */
    private void colorChange(){
        diyBut1.setVisibility(View.INVISIBLE);
        diyBut2.setVisibility(View.INVISIBLE);
        diyBut3.setVisibility(View.INVISIBLE);
        diyBut4.setVisibility(View.INVISIBLE);
        diyBut5.setVisibility(View.INVISIBLE);

        // Indices above 4 match no branch and are not drawn; the diyColorAdd check keeps the list
        // at five or fewer.
        for(int i=0;i<diyItem.colors.size();i++){
            if(i==0){
                diyBut1.setVisibility(View.VISIBLE);
                diyBut1.setColor_hu_color(diyItem.colors.get(i));
                continue;
            }
            if(i==1){
                diyBut2.setVisibility(View.VISIBLE);
                diyBut2.setColor_hu_color(diyItem.colors.get(i));
                continue;
            }
            if(i==2){
                diyBut3.setVisibility(View.VISIBLE);
                diyBut3.setColor_hu_color(diyItem.colors.get(i));
                continue;
            }
            if(i==3){
                diyBut4.setVisibility(View.VISIBLE);
                diyBut4.setColor_hu_color(diyItem.colors.get(i));
                continue;
            }
            if(i==4){
                diyBut5.setVisibility(View.VISIBLE);
                diyBut5.setColor_hu_color(diyItem.colors.get(i));
                continue;
            }
        }
    }

    /**
     * Handles the activity buttons and the preset swatches of the colour dialog by view id; ids
     * without a case, including the five diyBut swatches, do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.diyModeode:
                showmode();
                break;
            case R.id.diySave:
                // Saving requires at least one colour; otherwise a toast is shown and the activity
                // stays open.
                if(diyItem.colors.size()>0) {
                    for(int i=0;i<diyItem.colors.size();i++) {
                        int color = diyItem.colors.get(i);
                        // Dim colours that are too bright overall to 60% value
                        if (((color & 0x0000FF) + ((color & 0x00FF00) >> 8) + ((color & 0xFF0000) >> 16)) > 560) {
                            float[] hsv = new float[3];
                            Color.colorToHSV(color, hsv);
                            hsv[2] = 0.6f;
                            color = Color.HSVToColor(hsv);
                            diyItem.colors.set(i, color);
                        }
                    }
                    // The name and speed are read from the widgets only now, so they are captured
                    // just at save time. A new item is appended to the list, and an edited one
                    // replaces index addDiy-1. In both cases the whole device is passed on to be
                    // persisted.
                    if (MyApplication.getInstance().addDiy==0) {
                        diyItem.setDiyName(editTextTextPersonName.getText().toString());
                        diyItem.setSeep(shudu_seekbar.getProgress());
                        MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).diyList.add(diyItem);
                        MyApplication.getInstance().litePalDevChange(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui));
                    }else {
                        diyItem.setDiyName(editTextTextPersonName.getText().toString());
                        diyItem.setSeep(shudu_seekbar.getProgress());
                        MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).diyList.set(MyApplication.getInstance().addDiy-1,diyItem);
                        MyApplication.getInstance().litePalDevChange(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui));
                    }
                    finish();
                }
                else{
                    Toast.makeText(getApplicationContext(), getText(R.string.colorKong), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.diyColorAdd:
                // More than four colours means all five swatches are in use, so adding is refused;
                // this is what keeps colorChange's five slots enough.
                if(diyItem.colors.size()>4){
                    Toast.makeText(getApplicationContext(), getText(R.string.addColor), Toast.LENGTH_SHORT).show();
                }
                else {
                    showcolor();
                }
                break;
            // Each preset case repeats the same commit as the pickers: set pickedColor, append it,
            // close the dialog and redraw the swatches.
            case R.id.color_but1:
                pickedColor=0xFFFF0000;
                diyItem.colors.add(pickedColor);
                dialog.dismiss();
                colorChange();
                break;
            case R.id.color_but2:
                pickedColor=0xFFF19149;
                diyItem.colors.add(pickedColor);
                dialog.dismiss();
                colorChange();
                break;
            case R.id.color_but3:
                pickedColor=0xFFFFFF00;
                diyItem.colors.add(pickedColor);
                dialog.dismiss();
                colorChange();
                break;
            case R.id.color_but4:
                pickedColor=0xFF00FF00;
                diyItem.colors.add(pickedColor);
                dialog.dismiss();
                colorChange();
                break;
            case R.id.color_but5:
                pickedColor=0xFF009E96;
                diyItem.colors.add(pickedColor);
                dialog.dismiss();
                colorChange();
                break;
            case R.id.color_but11:
                pickedColor=0xFF00A0E9;
                diyItem.colors.add(pickedColor);
                dialog.dismiss();
                colorChange();
                break;
            case R.id.color_but12:
                pickedColor=0xFF0000FF;
                diyItem.colors.add(pickedColor);
                dialog.dismiss();
                colorChange();
                break;
            case R.id.color_but13:
                pickedColor=0xFFE4007F;
                diyItem.colors.add(pickedColor);
                dialog.dismiss();
                colorChange();
                break;
            case R.id.color_but14:
                // This swatch is drawn white in showcolor, but the colour appended is 0xFF999999,
                // which is white already at 60% value.
                pickedColor=0xFF999999;
                diyItem.colors.add(pickedColor);
                dialog.dismiss();
                colorChange();
                break;

            case R.id.return3:
                finish();
                break;
            case R.id.diydle:
                // Reachable only when editing, since the button is hidden for new items; removes
                // the stored entry at addDiy-1 and persists the device before closing.
                MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).diyList.remove(MyApplication.getInstance().addDiy-1);
                MyApplication.getInstance().litePalDevChange(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A long press removes the colour its swatch shows; a swatch is visible only when its index
     * exists, so the remove index is in range. Later colours shift down one place, and colorChange
     * redraws them.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.diyBut1:
                diyItem.colors.remove(0);
                colorChange();
                break;
            case R.id.diyBut2:
                diyItem.colors.remove(1);
                colorChange();
                break;
            case R.id.diyBut3:
                diyItem.colors.remove(2);
                colorChange();
                break;
            case R.id.diyBut4:
                diyItem.colors.remove(3);
                colorChange();
                break;
            case R.id.diyBut5:
                diyItem.colors.remove(4);
                colorChange();
                break;
            default:
                break;
        }
        // Returning false leaves the long press unconsumed; onClick has no case for these swatch
        // ids, so any follow-up click does nothing.
        return false;
    }
}

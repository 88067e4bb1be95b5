/*
 * Static helpers over the SharedPreferences file "data": an RGB colour per index, a colour type
 * per index, and a first-launch flag.
 */
package com.fenvara.homepluslight.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareData {
    public static int micSeekbarValue=60;
    public  static int[] getColorByIndex(Context mC,int index){
        // These starting values are always overwritten. Keys are the index followed by a letter,
        // so index 3 reads "3r", "3g" and "3b" and gives 255, 0, 0 when nothing was saved.
        int[] results={0,1,2};
        SharedPreferences data = mC.getSharedPreferences("data", Context.MODE_PRIVATE);
        results[0]=data.getInt(index+"r",255);
        results[1]=data.getInt(index+"g",0);
        results[2]=data.getInt(index+"b",0);

        return results;
    }

    //保存位置索引的颜色数据
    public  static void setColorByIndex(Context mC,int index,int r,int g,int b){
        SharedPreferences.Editor data= mC.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        data.putInt(index+"r",r);
        data.putInt(index+"g",g);
        data.putInt(index+"b",b);
      data.apply();
    }


    //是否第一次安装启动
    public  static boolean isFirstLoad(Context mC){
        // Defaults to true when the key is absent and then stores false, so only the first call
        // after install returns true.
        boolean result= mC.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean( "firstload",true);
        if(result){
            mC.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("firstload",false).apply();
        }
        return result;
    }

    //获取 已保存的颜色种类
    public  static int getColorTypeByIndex(Context mC ,int index){

        SharedPreferences data = mC.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Keyed as the index plus "result", for example "2result"; an index that was never saved
        // gives 0.
        return data.getInt(index+"result",0);
    }

    //设置位置索引的颜色种类
    public  static void setColorTypeByIndex(Context mC ,int index,int result){

        SharedPreferences.Editor data= mC.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        data.putInt(index+"result",result);
        data.apply();
    }


}

/*
 * Maps code strings to numeric sound IDs and plays the mapped sound from a SoundPool; codes not in
 * the map, and null, fall back to ID 7.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class KDWaveSound { 
	
	private SoundPool soundPool;
	
	private HashMap<String,Integer> soundIndex=null;
	
	private Context mContext;
	
	public KDWaveSound(Context context){
		try {
			mContext=context;
			// Up to 10 streams can play at once on the music stream.
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
			soundIndex=new HashMap<String,Integer>();
			// Several codes share one ID; for example, all six SF codes play sound 19 and both STO
			// codes play sound 9.
			soundIndex.put("2608021499_235",1);
			soundIndex.put("DISTRIBUTOR_1201786X",1);
			soundIndex.put("DISTRIBUTOR_12017865",1);
			soundIndex.put("HTKY",2);
			soundIndex.put("BESTQJT",2);
			//德邦
			soundIndex.put("DBKD",3);
			soundIndex.put("DBL",3);
			//EMS
			soundIndex.put("EMS",4);
			soundIndex.put("EYB",4);
			//京东
			soundIndex.put("JD",5);
			soundIndex.put("JDKD",5);
			soundIndex.put("KYE",6);
			//其他
			soundIndex.put("qita",7);
			//全峰
			soundIndex.put("QFKD",8);
			//申通
			soundIndex.put("STO",9);
			soundIndex.put("STO-SPEEDA",9);
			//TTK加盟
			soundIndex.put("TTKDEX",10);
			soundIndex.put("DUMMY",11);
			soundIndex.put("OTHER.DOOR",12);
			//UC优速
			soundIndex.put("UC",13);
			soundIndex.put("YTO",14);
			//韵达
			soundIndex.put("YUNDA",15);
			//宅急送
			soundIndex.put("ZJS",16);
		
			soundIndex.put("5000000007756",17);
			soundIndex.put("POSTB",17);
			
			soundIndex.put("DISTRIBUTOR_13222803",18);
			soundIndex.put("ZTO",18);
			soundIndex.put("SF.DSTH",19);
			soundIndex.put("SF.SP",19);
			soundIndex.put("SF",19);
			soundIndex.put("SF.COLLECT",19);
			soundIndex.put("SF.ZP",19);
			soundIndex.put("SF.ZPJJ",19);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void play(String txt){
		// ID 7 is the default, the same one mapped to the "qita" code; for example, "SF.ZP" plays
		// 19 and an unknown code plays 7.
		int index=7;
		try {
			if(soundIndex.containsKey(txt)){
				index=soundIndex.get(txt);
			}
			// Plays on both channels at full volume, with priority 0, no loop (so it plays once)
			// and normal rate; the index is used directly as the SoundPool sound ID.
			soundPool.play(index, 1f, 1f, 0, 0, 1f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

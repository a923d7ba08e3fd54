/*
 * Records when each sound effect was triggered, as strings "elapsed ms,number_SE,seNo", and splits
 * those strings back into arrays of times and numbers. start() must run before add(), since times
 * are measured from startTime; startTime is transient, so only the list survives serialization.
 */
package jp.allania.android.object;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import jp.allania.android.util.Log;

public class SoundEffectSequence implements Serializable{
	
	private static final long serialVersionUID = 1407787928081903422L;
	
	transient String TAG = getClass().getName();

	//サウンド再生開始からの時間(ミリ秒),SEファイルの元リソースID,SEの順番番号 の順序配列データ
	private transient long startTime = 0;
	private List<String> sequenceList = new LinkedList<String>();

	public void start(){
		this.startTime = System.currentTimeMillis();
	}
	public void add(int seNo,int number_SE){
		long currentTime = System.currentTimeMillis() - startTime;
		Log.v(TAG, "add currentTime:["+currentTime+"] seNo:["+seNo+"] resId:["+number_SE+"]");
		// e.g. add(1, 5) at 1200 ms after start() stores "1200,5,1".
		String sequence = currentTime + "," + number_SE+","+seNo;
		this.sequenceList.add(sequence);
	}
	
	public List<String> getSequenceList() {
		return sequenceList;
	}

	public void setSequenceList(List<String> sequenceList) {
		this.sequenceList = sequenceList;
	}
	
	public String[] getSequenceArray(){
		return this.sequenceList.toArray(new String[this.sequenceList.size()]);
	}
	
	/**
	 * Returns the second comma field of each entry in input order; an entry with fewer than two
	 * fields throws, and an empty array gives an empty result.
	 */
	public static Integer[] getNumberSeList(String[] sequenceArray) {
		List<Integer> list = new LinkedList<Integer>();
		for (int i=0;i<sequenceArray.length;i++){
			// 要素数は3個
			String[] s = sequenceArray[i].split(",");
			// "時間,リソースID,SEの順番番号"の2つ目の値を設定
			int no = Integer.parseInt(s[1]);
			list.add(no);
		}
		return list.toArray(new Integer[list.size()]);
	}
	
	/**
	 * Same split, with the first field parsed as a long.
	 */
	public static Long[] getTimingList(String[] sequenceArray) {
		List<Long> list = new LinkedList<Long>();
		for (int i=0;i<sequenceArray.length;i++){
			// 要素数は3個
			String[] s = sequenceArray[i].split(",");
			// "時間,リソースID,SEの順番番号"の1つ目の値を設定
			long time = Long.parseLong(s[0]);
			list.add(time);
		}
		return list.toArray(new Long[list.size()]);
	}
}

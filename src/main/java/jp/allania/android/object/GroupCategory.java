/*
 * Plain holder pairing a category ID with its name, filled field by field.
 */
package jp.allania.android.object;

public class GroupCategory{

	public int categoryId;		//カテゴリID
	public String name;			//カテゴリ名
	
	public GroupCategory(){
		
	}
}

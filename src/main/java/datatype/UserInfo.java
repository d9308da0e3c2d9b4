/*
 * Holds a user's id, name and avatar, fixed at construction, and exports them as a map under the
 * cfg_key user keys. The no-argument constructor leaves all three null.
 */
package datatype;

import config.cfg_key;

import java.util.HashMap;

/***
 * 用户信息
 *
 */
public class UserInfo  {
	String id;        // 用户id
	String name ;     // 用户名
	String avatar ;   // 用户图像
	
	public UserInfo(){}
	
	public  UserInfo(String _id,String _name,String _img){
		this.id= _id;
		this.name = _name;
		this.avatar = _img;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}
	
	public HashMap<String, Object> toHashMap() {
		
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put(cfg_key.KEY_UID, id);
		ret.put(cfg_key.KEY_UNAME, name);
		ret.put(cfg_key.KEY_UIMG, avatar);
		return ret;
	}

}

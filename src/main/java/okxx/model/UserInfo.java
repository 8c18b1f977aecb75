/*
 * Holds a signed-in user's account data as an ApiResponse that Gson fills from JSON. Each
 * SerializedName maps a wire key, such as rid, onto a field. Only getters are declared, so values
 * come from deserialization or from direct field writes.
 */
package okxx.model;

import account.security.ApiResponse;
import com.google.gson.annotations.SerializedName;

public class UserInfo extends ApiResponse {
	@SerializedName("rid")
	public String userId;
	@SerializedName("username")
	public String userName;
	@SerializedName("vsign")
	public String sign;
	/**
	 * When the JSON has no age key, this field keeps its default of 0.
	 */
	@SerializedName("age")
	public int age;
	/**
	 * A string rather than a boolean, so it holds whatever text the JSON sends.
	 */
	@SerializedName("isnew")
	public String isNew;
	@SerializedName("token")
	public String token;
	@SerializedName("time")
	public String time;


	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public String getIsNew() {
		return isNew;
	}

	public String getUserName() {
		return userName;
	}

	public int getAge() {
		return age;
	}



	public String getSign() {
		return sign;
	}

	@Override
	public String toString() {
		return "BOkUser{" +
				"userId='" + userId + '\'' +
				", userName='" + userName + '\'' +
				", sign='" + sign + '\'' +
				", age=" + age +
				", isNew='" + isNew + '\'' +
				", token='" + token + '\'' +
				", time='" + time + '\'' +
				'}';
	}

	public String getTime() {
		return time;
	}
	
}

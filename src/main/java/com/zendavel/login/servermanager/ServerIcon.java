/*
 * Picks a drawable for a server model name and sets it on the given ImageView. A null name maps to
 * the unknown icon and QGenie maps to its own icon. Other names are split on hyphens and judged by
 * their prefix and their second part.
 */
package com.zendavel.login.servermanager;

import android.widget.ImageView;

import com.zendavel.com.qgetpro.R;

public class ServerIcon {
	
	public static void setImage(String modelName, ImageView imageView){
		if(null == modelName){
			imageView.setImageResource(R.drawable.ic_nas_unknown);
		}
		else if(modelName.equals("QGenie")){
			imageView.setImageResource(R.drawable.ic_qgenie);
		}
		else {
			String[] typeString = modelName.split("-");
			if(null == typeString || typeString.length < 1 || typeString[0] == null){
				imageView.setImageResource(R.drawable.ic_nas_unknown);
			}
			else if(typeString[0].equals("IS")){
				imageView.setImageResource(R.drawable.ic_nas_is);
			}
			else if(typeString[0].equals("HS")){
				imageView.setImageResource(R.drawable.ic_nas_hs);
			}
			else{
				// Names without a hyphen part, such as TS, fall back to the unknown icon.
				if(typeString.length < 2 || typeString[1] == null){
					imageView.setImageResource(R.drawable.ic_nas_unknown);
				}
				else if(typeString[1].contains("U")){
					String subString = typeString[1].substring(0, 2);
					if(subString.equals("EC")) subString = typeString[1].substring(2, 4);
					if(subString.equals("16")){
						imageView.setImageResource(R.drawable.ic_nas_4u);
						return;
					}
					else if(subString.equals("12")){
						imageView.setImageResource(R.drawable.ic_nas_3u);
						return;
					}
					
					String num = typeString[1].substring(0, 1);
					if(num.equals("8")){
						imageView.setImageResource(R.drawable.ic_nas_2u);
					}
					else if(num.equals("4")){
						imageView.setImageResource(R.drawable.ic_nas_1u);
					}
					else{
						imageView.setImageResource(R.drawable.ic_nas_unknown);
					}
				}
				else{
					// Other second parts get desktop icons. TS-1079 matches 10, while TS-451
					// starts with 45, so its leading 4 gives ic_nas_4.
					String subString = typeString[1].substring(0, 2);
					if(subString.equals("EC")) subString = typeString[1].substring(2, 4);
					
					if(subString.equals("10")){
						imageView.setImageResource(R.drawable.ic_nas_10);
						return;
					}
					
					String num = typeString[1].substring(0, 1);
					if(num.equals("8")){
						imageView.setImageResource(R.drawable.ic_nas_8);
					}
					else if(num.equals("6")){
						imageView.setImageResource(R.drawable.ic_nas_6);
					}
					else if(num.equals("5")){
						imageView.setImageResource(R.drawable.ic_nas_5);
					}
					else if(num.equals("4")){
						imageView.setImageResource(R.drawable.ic_nas_4);
					}
					else if(num.equals("2")){
						imageView.setImageResource(R.drawable.ic_nas_2);
					}
					else if(num.equals("1")){
						imageView.setImageResource(R.drawable.ic_nas_1);
					}
					else{
						imageView.setImageResource(R.drawable.ic_nas_unknown);
					}
				}
			}
		}
	}
	
}

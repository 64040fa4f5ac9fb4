/*
 * Activity entry point that sets Rock.VERSION from the build's version name before MainActivity
 * initialises.
 */
package com.valvivia.xinhuoanew;

import com.zenlenix.Rock;
import com.valvivia.xinhuoa.MainActivity;

public class XinhuMain extends MainActivity {

	@Override
	protected void initCreate(){
		Rock.VERSION  = BuildConfig.VERSION_NAME;	//版本
		super.initCreate();
	}

}

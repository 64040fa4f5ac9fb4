/*
 * Activity entry point that adds nothing to MainActivity's initCreate.
 */
package com.valvivia.xinhuoabase;

import com.valvivia.xinhuoa.MainActivity;

public class XinhuMain extends MainActivity {

	@Override
	protected void initCreate(){
		super.initCreate();
	}
}

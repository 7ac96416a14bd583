/*
 * An EditText that checks another field's text against a list of ITTVerify rules and shows the tip
 * of the first rule that fails as an error. The two-argument constructor caches the wrapped
 * field's text and keeps that cache current through a TextWatcher. runVerifies reads only that
 * cache.
 */
package terminal.core.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import terminal.core.interf.ITTVerify;

/**
 * Wraps another EditText: verifiers check that field's latest text, and errors are shown on that
 * field (on this view when none is wrapped).
 */
public class TTVerifyEditText extends EditText {
	EditText text = null;
	String textString = "";
	Context context = null;
	
	public TTVerifyEditText(Context context) {
		super(context);
	}
	
	public TTVerifyEditText(Context context, EditText text) {
		super(context);
		this.context = context;
		this.text = text;
		// Seeds the cache so checks work before any edit. After that, afterTextChanged replaces it
		// on every change.
		this.textString = text.getText().toString();
		this.text.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
				textString = s.toString();
			}
		});
	}
	
	public List<ITTVerify> verifies = new ArrayList<ITTVerify>();
	
	public void addVerify(ITTVerify verify){
		verifies.add(verify);
	}
	
	/**
	 * Rules run in the order they were added and stop at the first failure. With no rules, it
	 * returns true.
	 */
	public boolean runVerifies(){
		for (ITTVerify itt : verifies) {
			if(!itt.verify(textString)){
				setTip(itt.getTip());
				return false;
			}
		}
		return true;
	}
	
	public void setTip(String tip){
		// A null tip is replaced by a fixed default message, so setError always gets text.
		if(tip == null )
			tip = "错误";
		(text != null ? text : this).setError(tip);
	}
}

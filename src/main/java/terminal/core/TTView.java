/*
 * Binds a screen, either an Activity or an inflated View, to an ITTTableRow by reflection.
 * view_beanMap pairs decimal view-id strings with property names: initView copies each property's
 * getter result into its widget, and setBean writes widget contents back through String setters.
 * Verification rules come from an XML file, which addVerifyListener parses into TTVerifyEditText
 * wrappers registered with addTarget. The map and the verifiers are built when setActivity calls
 * initMap and then addVerifyListener; neither constructor calls them.
 */
package terminal.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import terminal.core.controls.TTVerifyEditText;
import terminal.core.interf.ITTTableRow;
import terminal.core.interf.ITTVerify;

/**
 * view类
 * 
 * 
 */
public abstract class TTView extends TTVerifyObserver {
	
	//控件与实体类属性对应关系
	protected Map<String, String> view_beanMap = new HashMap<String, String>();

	//上下文
	Object viewOrActivity = null;
	Activity activity = null;
	Context context = null;
	/**
	 * Set only when bound to a View; every lookup prefers activity whenever it is non-null.
	 */
	protected View view ;
	/**
	 * When null, getTableRow falls back to the subclass's returnTableRow.
	 */
	public ITTTableRow viewBean = null;
	
	//构造方法
	public TTView(Object viewOrActivity) {
		this.viewOrActivity = viewOrActivity;
		// viewBean is still null here, so the subclass's returnTableRow runs during superclass
		// construction, before the subclass's own field initializers have run.
		this.viewBean = getTableRow();
		if (viewOrActivity instanceof Activity) {
			this.context = (Activity) viewOrActivity;
			this.activity = (Activity) viewOrActivity;
		} else if (viewOrActivity instanceof View) {
			this.context = ((View)viewOrActivity).getContext();
			this.view = (View)viewOrActivity;
		}
	}
	
	/**
	 * Unlike the one-argument constructor, this one never calls returnTableRow; a null tablerow
	 * defers that to later getTableRow calls.
	 */
	public TTView(ITTTableRow tablerow, Object viewOrActivity) {
		this.viewBean = tablerow;
		this.viewOrActivity = viewOrActivity;
		if (viewOrActivity instanceof Activity) {
			this.context = (Activity) viewOrActivity;
			this.activity = (Activity) viewOrActivity;
		} else if (viewOrActivity instanceof View) {
			this.context = ((View)viewOrActivity).getContext();
			this.view = (View)viewOrActivity;
		}
	}

	public View getView(){
		return this.view;
	}
	
	public void setView(View view){
		// Clearing activity makes initView, setBean, addVerifyListener and getResourceById look
		// controls up in this view; context keeps its earlier value.
		this.activity = null;
		this.view = view;
	}
	
	public Context getContext(){
		return this.context;
	}
	
	//获取处于的子Activity或者View
	public Object getActivity() {
		return this.viewOrActivity;
	}

	public void setTablerow(ITTTableRow tablerow) {
		this.viewBean = tablerow;
	}

	/**
	 * Context is not updated. Passing a View leaves any earlier activity in place, and activity
	 * still wins in lookups. Any other object only changes viewOrActivity and returns before the
	 * map and verifiers are built. Each accepted call runs initMap again and parses the verify
	 * file again.
	 */
	public void setActivity(Object viewOrActivity) {
		this.viewOrActivity = viewOrActivity;
		
		if (viewOrActivity instanceof Activity) {
			this.activity = (Activity) viewOrActivity;
		} else if (viewOrActivity instanceof View) {
			this.view = (View)viewOrActivity;
		} else {
			return ;
		}
		initMap();
		addVerifyListener();
	};

	//获取处于的子Activity
	public Object getViewOrActivity() {
		return this.viewOrActivity;
	}
	
    //对于子Activity或者View内的空间进行初始化设置
	public View initView() {
		String value = "";
		Collection<String> ids = view_beanMap.keySet();
		String methodNameString = "";
		if(this.getTableRow() != null){
			for(String id : ids){
				// Each entry starts from an empty string, so a missing getter, a failed call or a
				// null property clears the widget's text.
				value = "";
				try {
					// The getter name is "get" plus firstToUpper of the mapped property, and it
					// must take no arguments.
					methodNameString = "get"+firstToUpper(view_beanMap.get(id));
					Class[] cargs = new Class[0];
					Method method;
						method = this.getTableRow().getClass().getMethod(methodNameString, cargs);
						Object ov = method.invoke(this.getTableRow());
						if(ov != null){
							value = ov.toString();
						}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				
				View v2 = null;
				if(activity != null)
					v2 = activity.findViewById(Integer.parseInt(id));
				else if (view != null) {
					v2 = view.findViewById(Integer.parseInt(id));
				}
				
				// EditText and RadioButton are both TextView subclasses, so they must be tested
				// before the TextView branch. Ids with no view, or with another view type, are
				// skipped.
				if(v2 instanceof EditText){
					EditText editText = (EditText)v2;
					editText.setText(value);
				}else if(v2 instanceof RadioButton){
					RadioButton radioButton =  (RadioButton)v2;
					// Only "YES" checks the button; any other value leaves its checked state as it
					// was.
					if("YES".equals(value)){
						radioButton.setChecked(true);
					}
				}else if(v2 instanceof TextView){
					TextView textView = (TextView)v2;
					textView.setText(value);
				}
			
			}
			
			
		}
		// Returns null when bound to an Activity, since view is only set for View bindings.
		return this.view;
	}
	
	//从控件中将值设置到实体类中
	public ITTTableRow setBean() {
		ITTTableRow tablerow = null;
		
		// The row is read once, so every setter fills the same instance that is returned. Returns
		// null when there is no row at all.
		if(this.getTableRow() == null) return null;
		else tablerow = this.getTableRow();

		String value = "";
		
		Collection<String> ids = view_beanMap.keySet();
		for(String id : ids){
			value = "";
			View v2 = null;
			if(activity != null) v2 = activity.findViewById(Integer.parseInt(id));
			else if (view != null) {
				v2 = view.findViewById(Integer.parseInt(id));
			}
			// Views that are neither EditText nor RadioButton, or that are not found, still pass
			// an empty string to the setter. An unchecked RadioButton passes "NO".
			if(v2 instanceof EditText){
				EditText editText = (EditText)v2;
				value = editText.getText().toString();
			}else if(v2 instanceof RadioButton){
				RadioButton radioButton =  (RadioButton)v2;
				if(radioButton.isChecked()){
					value = "YES";
				}else{
					value = "NO";
				}
			}
			try {
				// The setter must be public and declare exactly one String parameter, or getMethod
				// will not find it.
				Class[] cargs = new Class[1];
				cargs[0] = String.class;
				String methodNameString = "set"+ firstToUpper(view_beanMap.get(id));
				Method method;
				method = tablerow.getClass().getMethod(methodNameString,  cargs);
				method.invoke(tablerow, value);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
		}
		return tablerow;
	}
	
	//子类需要定义控件id与实体类属性的对应关系
	public abstract void initMap();  
	
	//子类需要定义实体类
	public abstract ITTTableRow returnTableRow();
	
	//获取实体类，未设置时由子类提供
	public  ITTTableRow getTableRow(){
		// With no row set, every call asks returnTableRow again; its result is not kept.
		if(this.viewBean == null){
			return  this.returnTableRow();
		}else{
			return this.viewBean;
		}
	}
	
	//子类需要定义验证文件xml位置
	public abstract String getVerifyFile();
	
	
	//验证加载函数
	public void addVerifyListener() {
		// A null document means no verifiers are added.
		Document document = this.createDocumentByfile(this.getVerifyFile(), this.getActivity());
		if(document != null){
			// Expected shape: field elements with an id attribute naming an R.id entry; their
			// child elements with a type attribute naming a class under terminal.core.verify; and
			// below those, elements with a key attribute whose text is passed to the matching
			// String setter.
			NodeList node = document.getElementsByTagName("field");
			for(int i = 0; i < node.getLength(); i++){
				Node _n = node.item(i);
				Node id = _n.getAttributes().getNamedItem("id");
				// Field ids are looked up as field names of the app's R.id, in its package. An unknown
				// name aborts the whole method, so later fields get no verification.
				String _id = id.getNodeValue();
				Field field;
				try {
					field = Class.forName(context.getPackageName() + ".R$id").getField(_id);
					try {
						// The static R.id value is read and turned back into a decimal string for
						// the findViewById call below.
						_id = field.get(null).toString();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						return;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						return;
					}
				} catch (SecurityException e) {
					e.printStackTrace();
					return;
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
					return;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return;
				}
				
				EditText editText = null;
				if(activity != null){
					// The found view is cast to EditText, so the id must name an EditText.
					editText = (EditText)activity.findViewById(Integer.parseInt(_id));
				}else if(view != null){
					editText = (EditText)view.findViewById(Integer.parseInt(_id));
				}else{
					// With neither activity nor view set, the method stops and the remaining
					// fields are not processed.
					return;
				}
				
				TTVerifyEditText verifyEditText = new TTVerifyEditText(context, editText);
				NodeList verifies = _n.getChildNodes();
				System.out.println((verifies.getLength()));
				for(int j = 0; j < verifies.getLength(); j++){
					Node _v = verifies.item(j);
					System.out.println(_v.getNodeName());
					// Text and whitespace nodes between elements have no attributes, so this check
					// skips them.
					if(_v.getAttributes()  != null ){
						String verify_N = _v.getAttributes().getNamedItem("type").getNodeValue().trim();
						verify_N = "terminal.core.verify."+verify_N;
						try {
							// The verifier class needs a public no-argument constructor. If it
							// cannot be loaded or created, that one rule is skipped and the field
							// keeps its other rules.
							ITTVerify verify = (ITTVerify)Class.forName(verify_N).newInstance();
							NodeList parmeters = _v.getChildNodes();
							if(parmeters != null){
								for(int k = 0; k < parmeters.getLength(); k++){
									Node _p = parmeters.item(k);
									if(_p.getAttributes() != null){
										Node p_key = _p.getAttributes().getNamedItem("key");
										if(p_key != null){
											String key = p_key.getNodeValue();
											_p.getNodeValue();
											String keyvalue = _p.getTextContent();
											Class[] cargs = new Class[1];
											cargs[0] = String.class;
											try {
												try {
													// An empty key is ignored. A missing or failing
													// setter drops only that one parameter, and the
													// verifier is still added.
													if(!"".equals(key)){
														verify.getClass().getMethod("set"+ firstToUpper(key), cargs).invoke(verify, keyvalue);
													}
												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (InvocationTargetException e) {
													e.printStackTrace();
												}
											} catch (SecurityException e) {
												e.printStackTrace();
											} catch (NoSuchMethodException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}

							verifyEditText.addVerify(verify);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					
				}
				// The wrapper is registered even when none of its rules could be built.
				this.addTarget(verifyEditText);
			}
		}
	}

	//获取当前布局管理器中的控件
	public View getResourceById(int i) {
		View resourcemanager = null;
		// Returns null when neither activity nor view is set, or when the id is not found.
		if(activity != null){
			resourcemanager = activity.findViewById(i);
		}else if(view != null){
			resourcemanager = view.findViewById(i);
		}
		return resourcemanager;
	};

}

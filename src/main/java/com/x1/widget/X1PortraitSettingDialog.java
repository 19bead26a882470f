/*
 * Full-width dialog anchored at the top that lists the choices of one setting and reports the row
 * the user taps. A caller either passes an RPSetItem to initDialogSetItem, which reads the current
 * value through RPToolUtil and finds its position, or calls an initDialogValues overload with a
 * title and option strings. Every path ends in the private initDialogValues, which stores the tag
 * fields and pushes the options, check mode and selection into PortraitSetDialogListAdapter. The
 * init methods need onCreate to have run first, because setTitleTxt uses tvTitle without a null
 * check.
 */
package com.x1.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rp.rpsettingutil.RPSetItem;
import com.rp.rptool.util.RPToolUtil;
import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;

import java.util.List;

public class X1PortraitSettingDialog extends Dialog implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "X1PortraitSettingDialog";

	private Context context;
	
	private RelativeLayout top,middle;

	private ImageButton btnBack;
	private TextView tvTitle;
	private ListView list;

	private PortraitSetDialogListAdapter adapter;
	
	private RPSetItem setItem;

	private String[] arrayStr;

	private int checkIndex,cmdTag,work_mode,config_id;

	private PorSettingDialogListener porSetDialogListener;



	public X1PortraitSettingDialog(Context context){
        super(context);
        this.context = context;
    }

    public X1PortraitSettingDialog(Context context, int theme){
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and the adapter are built here, when the dialog is first created, rather than in
        // the constructor.
        initView();
    }

    private void initView(){
        setContentView(R.layout.portrait_setting_dialog);

        btnBack = (ImageButton) findViewById(R.id.por_set_back);
        tvTitle = (TextView) findViewById(R.id.por_set_title);
        
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        
        // The top and middle areas use the com.mimevex.xftool_hi R class, not this package's R;
        // like the back button, tapping either one closes the dialog.
        top = (RelativeLayout)findViewById(com.mimevex.xftool_hi.R.id.top);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        
        middle = (RelativeLayout)findViewById(com.mimevex.xftool_hi.R.id.middle);
        middle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Starts with a null array, so the list has zero rows until an init method supplies
        // options.
        adapter = new PortraitSetDialogListAdapter(context, null);
        list = (ListView) findViewById(R.id.por_set_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        
        Window mWindow = this.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Example: with Height 1920 and StatusHeight 72 the window is 1848 tall, leaving room for
        // the status bar above it.
        lp.width = XFGlobal.Width;
        lp.height = XFGlobal.Height - XFGlobal.StatusHeight;

        mWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

    }

	//***** set values for UI *****//

	/***
	 * 设置选中项
	 * 
	 * @param checkIndex
	 *            当前选中项
	 */
	private void setCheckValue(int checkIndex) {
		if (adapter != null) {
			adapter.setCheckIndex(checkIndex);
			adapter.notifyDataSetChanged();
		}
	}

	/***
	 * 选项列表
	 * 
	 * @param arrrayStr
	 *            数组字符
	 */
	private void setArrayTips(String[] arrrayStr) {
		if (adapter != null) {
			adapter.setArrayStr(arrrayStr);
			adapter.notifyDataSetChanged();
		}
	}

	/***
	 * 标题
	 * 
	 * @param title
	 *            标题字符
	 */
	private void setTitleTxt(String title) {
		tvTitle.setText(title);
	}

	/***
	 * 是否带选项
	 * 
	 * @param isCheckMode
	 */
	private void setCheckMode(boolean isCheckMode) {
		if (adapter != null) {
			adapter.setCheckMode(isCheckMode);
			adapter.notifyDataSetChanged();

		}
	}

	private void setCmdTag(int cmdTag) {
		this.cmdTag = cmdTag;
	}
	
	public void setWork_mode(int work_mode) {
		this.work_mode = work_mode;
	}
	
	public void setConfig_id(int config_id) {
		this.config_id = config_id;
	}

	public void setArrayStr(String[] arrayStr) {
		this.arrayStr = arrayStr;
	}
	

	public void setCheckIndex(int checkIndex) {
		this.checkIndex = checkIndex;
	}

	// ****
	// high-level function
	public void initDialogValues(String title, String[] arrayStr, int cmdTag, int checkIndex) {
		// Check mode is on, and work_mode and config_id are both set to -1.
		this.initDialogValues(title, arrayStr, cmdTag, true, checkIndex,-1,-1);
	}
	
	/**
	 * Copies the list into an array; a null list gives a null array and so an empty list on
	 * screen.
	 */
	public void initDialogValues(String title, List<String> listStr, int cmdTag, int checkIndex, int work_mode, int config_id) {

		String[] arrayStr = null;
		if(listStr!=null){
			int size = listStr.size();
			arrayStr = new String[size];
			
			for(int i=0;i<size;i++){
				arrayStr[i]=listStr.get(i);
			}
		}
		
		this.initDialogValues(title, arrayStr, cmdTag, true, checkIndex,work_mode,config_id);
	}
	

	/**
	 * Check mode is off, so there is no tick and onItemClick ignores taps; cmdTag is -1.
	 */
	public void initDialogValues(String title, String[] arrayStr) {
		this.initDialogValues(title, arrayStr, -1, false, -1,-1,-1);
	}

	/***
	 * 
	 * @param title
	 *            标题
	 * @param arrayStr
	 *            选项数组
	 * @param isCheckMode
	 *            是否有选项
	 * @param checkIndex
	 *            选中项
	 */
	private void initDialogValues(String title, String[] arrayStr, int cmdTag,
			boolean isCheckMode, int checkIndex, int work_mode, int config_id) {
		this.setTitleTxt(title);
		this.setCmdTag(cmdTag);
		this.setWork_mode(work_mode);
		this.setConfig_id(config_id);
		
		// The adapter and this dialog's field get the same array: one to draw the rows, one kept
		// here.
		this.setArrayTips(arrayStr);
		this.setArrayStr(arrayStr);
		this.setCheckMode(isCheckMode);
		this.setCheckIndex(checkIndex);
		// Outside check mode the adapter's index is forced to -1, so no tick is drawn even though
		// checkIndex is stored.
		if (isCheckMode) {
			this.setCheckValue(checkIndex);
		} else {
			this.setCheckValue(-1);
		}

	}
	
	public void initDialogSetItem(RPSetItem item){
		this.setItem = item;
		
		// item must not be null, since its id name and display name are read at once.
		String 	curVal = RPToolUtil.getInstance().getIdNameValue(setItem.getId_name()),	//目前设定值
				title = setItem.getName();
		List<String> arrayStr = setItem.getArrayValues();
		
		int checkIndex = -1;
		// Compares curVal with each value by equals and takes the first match; checkIndex stays -1
		// when none match. Example: values ["Off","On"] with curVal "On" gives 1.
		if(curVal.isEmpty() || curVal == "" || curVal.length() != 0){
			for(int i=0;i<arrayStr.size();i++){
				String valueStr = arrayStr.get(i);
				if(curVal.equals(valueStr)){
					checkIndex = i;
					break;
				}
			}
		}else{
			checkIndex = Integer.parseInt(curVal);
		}
		
		
		
		// The command value is narrowed to int by the cast to fit the cmdTag field.
		int cmdTag = (int) setItem.getCmd_send();
		int work_mode = setItem.getWork_mode();
		int config_id = setItem.getConfig_id();

		
		this.initDialogValues(title, arrayStr, cmdTag, checkIndex, work_mode, config_id);
	}

	// ****
	// listener

	/***
	 * ListItem点击侦听器
	 * 
	 * @param porSetDialogListener
	 *            自定义后的侦听器
	 */
	public void setPorSetDialogListener(
			PorSettingDialogListener porSetDialogListener) {
		// Replaces any earlier listener; passing null stops the callbacks.
		this.porSetDialogListener = porSetDialogListener;
	}

	public interface PorSettingDialogListener {
		public void onItemClick(RPSetItem item, int value);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored outside check mode. The listener still fires when the tapped row was
		// already checked, and it gets the row position rather than the value string.
		if (adapter.isCheckMode()) {
			if (adapter.getCheckIndex() != position) {
				setCheckValue(position);
			}
			if (porSetDialogListener != null) {
				porSetDialogListener.onItemClick(this.setItem, position);
			}
		}
	}
}

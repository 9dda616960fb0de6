/*
 * Builds a department tree with users as leaves and lets the user expand it. Selection is left to
 * TreeAdapter. onCreate loads the departments from getAll(0), the root department, and the users
 * of those departments through getByDepId on the main thread. GetAllUsersThread then walks the
 * department hierarchy from the root with getAllNode, attaching department and user Nodes. handler
 * builds the TreeAdapter once the walk ends. onResume copies the application-wide selected map
 * into TreeAdapter's static isSelected and into putSingleSel.
 */
package com.allario.bx.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allario.bx.BaseSelPeopleTabActivity;
import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.apply.adapter.TreeAdapter;
import com.allario.bx.model.Department;
import com.allario.bx.model.Node;
import com.allario.bx.model.UserInfo;
import com.allario.bx.service.DepartmentService;
import com.allario.bx.service.UserInfoService;
import com.allario.bx.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 部门树选人
 */
public class SelPeopleDep2Activity extends BaseActivity {
	private ListView lv_users;
	/* 初始树适配器 */
	private TreeAdapter adapter;
	private UserInfoService userInfoService;
	//存放用户的集合
	private List<UserInfo> userInfos;
	// 已选的人
	private Map<String, UserInfo> selUserInfos;

	private int choiceMode;
	/**
	 * Tracks the deepest department node built so far at levels 3 to 6. getAllNode uses these as
	 * the parents for the next level down.
	 */
	private HashMap<String, String> groupMap;
	// 节点
	private Node rootNode;
	private Node nodeLevel3;
	private Node nodeLevel4;
	private Node nodeLevel5;
	private Node nodeLevel6;
	// 根目录
	private Department  rootDepPartment;
	// 部门
	List<Department> departments;
	private DepartmentService departmentService;
	private ArrayList<String> depIds;
	private ArrayList<String> ids;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selpeopledep);
		lv_users = (ListView) findViewById(R.id.lv_users);
		userInfoService = new UserInfoService(this);
		groupMap = new HashMap<String, String>();
		userInfos = new ArrayList<UserInfo>();
		selUserInfos = new HashMap<String, UserInfo>();
		depIds = new ArrayList<String>();
		ids = new ArrayList<String>();
		departmentService = new DepartmentService(this);
		//获取员工可用部门
		departments = departmentService.getAll(0);
		for (Department department : departments) {
			Log.d("nodenode", department.toString());
		}
		rootDepPartment = departmentService.getRootDepartment(); 
		// The root department is wrapped as a UserInfo whose user id is the department id and
		// whose isDep is 1. This lets every tree Node hold a UserInfo while departments stay
		// distinguishable.
		UserInfo rootUserInfo=new UserInfo();
		rootUserInfo.setUserId(rootDepPartment.getDeptId());
		rootUserInfo.setUserFullName(rootDepPartment.getDeptName());
		rootUserInfo.setIsDep(1);
		//树的root节点
		rootNode = new Node(rootUserInfo);
		Log.e("nodenode", "rootDepPartment:"+rootDepPartment);
		
		if(getIntent().hasExtra("choicemode")){
			choiceMode = getIntent().getIntExtra("choicemode", 0);
		}
		if(getIntent().hasExtra("ids")){
			ids = getIntent().getStringArrayListExtra("ids");
		}
		//初始化获取部门的参数
		List<Department> notInDeps = departmentService.getAll(0);
		for (Department department : notInDeps) {
			depIds.add(department.getDeptId());
		}
		 // userInfos must be loaded before newTask, because getAllNode reads it on the worker
		 // thread to hang users under their departments.
		 userInfos = userInfoService.getByDepId(depIds,ids);
		// 开启线程构建部门树
		newTask();
		
		
		// A row click only expands or collapses the node at that position.
		lv_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				((TreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);

			}
		});
	
	}
	
	//页面可见时初始化已选人
	@Override
	protected void onResume() {
		super.onResume();
		 selUserInfos = ((OAApplication) getApplication())
					.getSelectedUserInfos();
			if (selUserInfos.size() > 0) {
				BaseSelPeopleTabActivity.btn04.setText("\u5df2\u9009(" + selUserInfos.size() + ")");
			}
			Log.i("nodenode", "--resume--\u5df2\u9009\u62e9\u7684\u7528\u6237\u6570\u91cf\u4e3a:"+selUserInfos.size());
			// 将全部item改为非选中状态
			for (UserInfo tempUserInfo:userInfos) {
				if (adapter != null) {
					TreeAdapter.isSelected.put(tempUserInfo.getUserId(), false);
					adapter.notifyDataSetChanged();
				}				
			}
			for (String key : selUserInfos.keySet()) {
				Log.i("nodenode", "---onResume--\u5df2\u9009\u62e9\u7684\u7528\u6237\u6709:" + key);
				if (adapter != null) {
					adapter.putSingleSel(key);
					TreeAdapter.isSelected.put(key, true);
					adapter.notifyDataSetChanged();
				}
			}
			
			
	}

	/**
	 * Receiving any message means the tree under rootNode is complete. msg itself is not read.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.closeProgressDialog();
			Log.i("nodenode", "rootNode.getChildren().size():"+rootNode.getChildren().size());
			Log.i("nodenode", "rootNode.getChildren().size():"+rootNode.getChildren().size());
			adapter = new TreeAdapter(SelPeopleDep2Activity.this, rootNode, choiceMode);
            adapter.setCheckBox(true);
			// 单选的时候不允许点击根部门
            if(choiceMode==0){
            	 rootNode.setCheckBox(false);
            }
            // 设置展开和折叠时图标
			adapter.setExpandedCollapsedIcon(R.drawable.icon_dep,
					R.drawable.icon_dep);
			// 1表示默认展开level为1的子节点
			adapter.setExpandLevel(1);
			lv_users.setAdapter(adapter);
		}
	};
	
	
	private void newTask() {
		// The progress dialog uses getParent() as its context rather than this activity.
		ProgressDialogUtil.openProgressDialog(getParent(),
				getString(R.string.system_tip), getString(R.string.loading));
		new GetAllUsersThread().start();

	}

	/**
	 * 
	 * 获取所有用户部门并加入树中
	 * @param nodeDepartment
	 */
	private void getAllNode(Department nodeDepartment) {
		// Depth-first recursion: a department is placed, then its users, then each child
		// department in turn. Because children are visited right after their parent, nodeLevel3 to
		// nodeLevel6 always hold the current ancestor at each level. For example, a level-3
		// department A goes under rootNode, A's users go under A, and A's level-4 children become
		// nodeLevel4 under A.
		Log.d("nodenode", "nodeDepartment:"+nodeDepartment);
		UserInfo depParentUserInfo=new UserInfo();
		depParentUserInfo.setUserId(nodeDepartment.getDeptId());
		depParentUserInfo.setUserFullName(nodeDepartment.getDeptName());
		depParentUserInfo.setIsDep(1);
		Node depParentNode=new Node(depParentUserInfo);
	
		//判断结点等级，将nodeLevel3,nodeLevel4 ，nodeLevel5,nodeLevel6,结点定位好。
		if (nodeDepartment.getDeptLevel().equals("3")) {
			nodeLevel3=depParentNode;
			nodeLevel3.setParent(rootNode);
			rootNode.add(nodeLevel3);
		} else if (nodeDepartment.getDeptLevel().equals("4")) {
			nodeLevel4=depParentNode;
			if(nodeLevel3!=null){
				nodeLevel4.setParent(nodeLevel3);	
				nodeLevel3.add(nodeLevel4);
			}
			
		} else if (nodeDepartment.getDeptLevel().equals("5")) {
			nodeLevel5=depParentNode;
			if(nodeLevel4!=null){
			nodeLevel5.setParent(nodeLevel4);	
			nodeLevel4.add(nodeLevel5);
			}
		} else if (nodeDepartment.getDeptLevel().equals("6")) {
			nodeLevel6=depParentNode;
			if(nodeLevel5!=null){
			nodeLevel6.setParent(nodeLevel5);
			nodeLevel5.add(nodeLevel6);
			}
		}
		// Users are matched by department id. Each match becomes a leaf under the node for this
		// department's level, and users of a level "2" department go straight under rootNode.
		for (int i = 0; i < userInfos.size(); i++) {
			if (userInfos.get(i).getDeptId().equals(nodeDepartment.getDeptId())) {
				Log.e("nodenode", "---\u6dfb\u52a0\u7528\u6237--nodeDepartment--"+nodeDepartment);

				UserInfo userInfo = userInfos.get(i);
				Node childNode = new Node(userInfo);
				if (nodeDepartment.getDeptLevel().equals("3")) {
					if(nodeLevel3!=null){
					nodeLevel3.add(childNode);	
					childNode.setParent(nodeLevel3);
					}
				} else if (nodeDepartment.getDeptLevel().equals("4")) {
					if(nodeLevel4!=null){
					nodeLevel4.add(childNode);
					childNode.setParent(nodeLevel4);
					}
				} else if (nodeDepartment.getDeptLevel().equals("5")) {
					if(nodeLevel5!=null){
					nodeLevel5.add(childNode);
					childNode.setParent(nodeLevel5);
					}
				} else if (nodeDepartment.getDeptLevel().equals("6")) {
					if(nodeLevel6!=null){
					nodeLevel6.add(childNode);
					childNode.setParent(nodeLevel6);
				}}
				if (nodeDepartment.getDeptLevel().equals("2")) {
					rootNode.add(childNode);
					childNode.setParent(rootNode);
				}
			}
		}
		// Every department is scanned to find the children of this one, so building the tree costs
		// departments × departments comparisons.
		for (Department department : departments) {
			if (department.getDeptParent().equals(nodeDepartment.getDeptId())) {
				getAllNode(department);
			}
		}
	}
	
	/**
	 * 获取所有集团用户数据的线程
	 */
	class GetAllUsersThread extends Thread {
		@Override
		public void run() {

			Message msg = handler.obtainMessage();
			msg.what = 107;
			//开始递归子部门
			getAllNode(rootDepPartment);
			handler.sendMessage(msg);
		}
	}
	
}

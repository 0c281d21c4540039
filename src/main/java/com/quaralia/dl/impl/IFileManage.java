/*
 * Declares a file browser contract. The model scans files under a root path into a list of file
 * lists, tracks sort order and selection mode, reverses the order and deletes a selection through
 * a ResponseCallback2. The presenter turns tab changes, clicks, long clicks, select-all and search
 * into those calls. The view draws the lists together with the current index and enters or leaves
 * edit state.
 */
package com.quaralia.dl.impl;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.io.File;
import java.util.List;

public interface IFileManage {

	interface IPresenter extends BasePresenter {


		// 选择文件操作
		void selectAll(boolean isSelect);

		// 删除文件
		void deleteFiles(List<File> selectList);

		// 返回选中的文件
		void returnSelected(String path);

		// 选项卡被点击
		void changeTab(int index);

		// 点击item
		void clickFile(int position);

		// 长点击item
		void longClickFile(int position);

		// 是否正在搜索文件
		void searchFile(boolean isSearch);

		// 反转数据
		void reverseList();
	}

	interface IModel {
		// 从指定文件夹下扫描文件
		void scanFilesFromPath();

		// 是否是选择模式
		boolean isSelectModel();

		// 删除文件
		void deleteFiles(List<File> selectList, ResponseCallback2 callback);

		// 是否是降序
		boolean isDesc();

		// 反转数据
		void reverseList();

		// 文件的根目录
		String getRootPath();

		// 获取文件
		List<List<File>> getFileLists();

		//获取文件标题
		String getTitle();
	}

	/**
	 * changeTabAnim takes the start index, target index and tab count, and selectAll names the
	 * page it applies to.
	 */
	interface IView {
		// 显示标题
		void showTitle(String title);

		// 显示文件列表
		void showFileList(List<List<File>> fileLists, int currentViewIndex);

		// 显示选项卡动画
		void changeTabAnim(int startIndex, int toIndex, int count);

		// 显示编辑状态
		void showEditState();

		// 取消选择状态
		void cancelEditState();

		// 全选
		void selectAll(boolean isSelectAll, int page);
	}
}

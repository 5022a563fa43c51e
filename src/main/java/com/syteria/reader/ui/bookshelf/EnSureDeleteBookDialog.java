/*
 * Shows a confirmation dialog for deleting books from the shelf and reports the user's choice to a
 * listener. Up to three delete buttons pass the "also delete file" checkbox state, plus whether
 * the deletion reaches other devices, through onDeleteBook. The mCanceled flag ties the buttons to
 * the dismiss listener so that each way of closing the dialog produces exactly one callback.
 * Recently-read books get a reduced layout with a single delete button and no checkbox.
 */
package com.syteria.reader.ui.bookshelf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syteria.reader.ReaderEnv;
import com.syteria.reader.UmengManager;
import com.syteria.reader.domain.bookshelf.BookshelfItem;
import com.syteria.reader.ui.general.CommonDialog;
import com.syteria.readercore.R;

import java.util.List;

/**
 * "确认删除书籍对话框"类
 */
public class EnSureDeleteBookDialog extends CommonDialog {
	private CheckBox mCheckedBok;
	private EnSureDeleteBookDialogListener mListener;
	/**
	 * 对话框的消失方式
	 */
	private boolean mCanceled = true;

	/**
	 * 
	 * 重写事件监听器
	 */
	public interface EnSureDeleteBookDialogListener {
		public void onDeleteBook(boolean delFile, boolean backCacl);

		public void onDeleteBookCancel();
	}

	/**
	 * 
	 * @param context
	 * @param mutilSelctedBooks :selected books
	 * @param deleteRecentlybook :whether recently book
	 * @param listener
	 */
	public EnSureDeleteBookDialog(Context context, List<BookshelfItem> mutilSelctedBooks, boolean deleteRecentlybook,
			EnSureDeleteBookDialogListener listener) {
		super(context);

		this.mListener = listener;

		// 1.获得相关控件
		View view = LayoutInflater.from(getContext()).inflate(R.layout.bookshelf__delete_book_dialog_view, null);
		View delFromCloudView = view.findViewById(R.id.bookshelf__delete_book_dialog_view__delete_from_all_devices);
		View delFromLocalView = view.findViewById(R.id.bookshelf__delete_book_dialog_view__delete_from_this_device);
		View deleteBothView = view.findViewById(R.id.bookshelf__delete_book_dialog_view__delete);

		setExtraContentView(view);
		
		// 取消
		view.findViewById(R.id.bookshelf__delete_book_dialog_view__cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel is reported here directly, so mCanceled is cleared before dismiss() to
				// keep the dismiss listener from reporting it a second time.
				mListener.onDeleteBookCancel();// 消失
				mCanceled = false;
				dismiss();
			}
		});

		// 2.删除
		deleteBothView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second argument is true for the combined delete button and the all-devices
				// button, and false only for the this-device button.
				mListener.onDeleteBook(mCheckedBok.isChecked(), true);
				mCanceled = false;
				dismiss();
			}
		});

		// 3.当删除所有设备时
		delFromCloudView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengManager.get().onEvent("V3_SHELF_BOOK_ACTION", "DeleteAllDevices");
				mListener.onDeleteBook(mCheckedBok.isChecked(), true);
				mCanceled = false;
				dismiss();
			}
		});

		// 从当前删除
		delFromLocalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengManager.get().onEvent("V3_SHELF_BOOK_ACTION", "DeleteLocal");
				mListener.onDeleteBook(mCheckedBok.isChecked(), false);
				mCanceled = false;
				dismiss();
			}
		});

		// 4.获得checkBock
		mCheckedBok = (CheckBox) view.findViewById(R.id.bookshelf__delete_book_dialog_view__check_box);
		mCheckedBok.setChecked(false);
		mCheckedBok.setTypeface(ReaderEnv.get().getAppZhFontFace());

		// 底部提示
		TextView deleteTipText = (TextView) view.findViewById(R.id.bookshelf__delete_book_dialog_view__tips);

		// 5.recentlybook的处理
		if (deleteRecentlybook) {
			// deleteRecentlybook -> deleteBoth(true)
			delFromCloudView.setVisibility(View.GONE);
			// With the checkbox hidden and unchecked, a recently-read book is always reported with
			// delFile false and backCacl true.
			delFromLocalView.setVisibility(View.GONE);
			deleteBothView.setVisibility(View.VISIBLE);

			deleteTipText.setText(R.string.bookshelf__general_shared__delete_recently_book);
			mCheckedBok.setVisibility(View.GONE);
		} else {
			// myCloudBooksContains：是否是用户自己的云端书籍？（区分"已同步的书籍"）
			boolean myCloudBooksContains = false;
			// myCloudBooksFilesDownloaded：是否是用户已经下载下来并且已经同步的书籍？
			boolean myCloudBooksFilesDownloaded = false;
			// 如果同步书架功能打开的，而且containsMyCloudBook逻辑送达，删除另一端按钮显示
			boolean isSynSwitchOn = ReaderEnv.get().getSyncBookshelfEnabled();
			// Both cloud flags are set to false just above, so with these values only the combined
			// delete button shows and the tip below stays hidden.
			delFromCloudView.setVisibility((isSynSwitchOn && myCloudBooksContains) ? View.VISIBLE : View.GONE);
			delFromLocalView
					.setVisibility((isSynSwitchOn && myCloudBooksContains && myCloudBooksFilesDownloaded) ? View.VISIBLE
							: View.GONE);
			deleteBothView.setVisibility((isSynSwitchOn && myCloudBooksContains) ? View.GONE
					: View.VISIBLE);

			// 底部提示
			// 如果仅仅是一本书的时候，才提示，如果多本书，不提示
			if (mutilSelctedBooks.size() == 1 && myCloudBooksContains) {
				deleteTipText.setText(R.string.bookshelf__delete_book_dialog_view__mibenex_tips);
				deleteTipText.setVisibility(View.VISIBLE);
			} else {
				deleteTipText.setVisibility(View.GONE);
			}
			mCheckedBok.setVisibility(isShowCheckBox(mutilSelctedBooks) ? View.VISIBLE : View.GONE);
		}
		// 6.当用户点 返回键 或 外面的遮罩层时，相当于点了"取消"按钮
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// mListener is checked for null here, but the button handlers call it directly, so
				// a listener must be supplied for the buttons to work.
				if (mCanceled && mListener != null) {
					mListener.onDeleteBookCancel();
				}
			}
		});

	}

	/**
	 * 有选中书籍时才显示这个CheckBox
	 * 
	 * @param mutilSelctedBooks
	 * @return
	 */
	private boolean isShowCheckBox(List<BookshelfItem> mutilSelctedBooks) {
		// The checkbox appears only for a non-null, non-empty selection.
		if (mutilSelctedBooks == null || mutilSelctedBooks.size() == 0) {
			return false;
		}
		return true;
	}
}

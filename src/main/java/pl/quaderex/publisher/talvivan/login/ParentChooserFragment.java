/*
 * Shows a dialog listing a logged-in user's companies and reports the chosen one. setParentList
 * must be called before show, because onCreateDialog builds the ParentAdapter from that list.
 * Picking a row saves it as the user's last parent, passes the user and parent ids to the
 * listener, then closes the dialog. Cancel only dismisses, without notifying anyone.
 */
package pl.quaderex.publisher.talvivan.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.model.Parent;
import pl.quaderex.publisher.talvivan.model.UserData;

public class ParentChooserFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = ParentChooserFragment.class.getName();

	private ListView mParentListView;

	private List<Parent> mParentList;

	private UserData mUserData;
	private boolean mAsGuest;

	private onParentChoosenListener mOnParentChoosenListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setTitle(R.string.cc_dialog_title)
				.setNegativeButton(R.string.cc_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		final View v = getActivity().getLayoutInflater().inflate(R.layout.czas_czytania_parent_dialog, null);
		mParentListView = (ListView) v.findViewById(R.id.parent_list_view);
		mParentListView.setOnItemClickListener(this);
		mParentListView.setAdapter(new ParentAdapter(getActivity(), mParentList));
		b.setView(v);
		return b.create();
	}

	public void setParentList(UserData userData) {
		mUserData = userData;
		mParentList = userData.getUserCompany();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnParentChoosenListener != null) {
			// Adapter positions equal mParentList indexes because the adapter was built on the
			// same list.
			Parent par = mParentList.get(position);
			int idParent = par.getApiId();
			mUserData.setLastParent(idParent);
			mUserData.setLastParentName(par.getName());
			mUserData.save();

			mOnParentChoosenListener.onParentChoosen(mUserData.getUser().getApiId(), mParentList.get(position).getApiId());
		}
		// The dialog is dismissed even with no listener set, so any row click closes it.
		dismiss();
	}

	public void setOnParentChoosenListener(onParentChoosenListener l) {
		mOnParentChoosenListener = l;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mParentListView != null) {
			mParentListView.setOnItemClickListener(null);
			mParentListView = null;
		}

		// Afterwards the fragment holds no list, so setParentList must run again before the next
		// show. clear also empties the list object that getUserCompany handed over.
		if (mParentList != null) {
			mParentList.clear();
			mParentList = null;
		}
	}

	public interface onParentChoosenListener {
		public void onParentChoosen(int userId, int parentId);
	}

	public static class ParentAdapter extends BaseAdapter {

		private final WeakReference<Context> mContextRef;
		private final List<Parent> mItems;

		public ParentAdapter(Context context, List<Parent> items) {
			// The context is held weakly so the adapter does not keep the activity alive;
			// createView needs it still reachable whenever a row is built.
			mContextRef = new WeakReference<>(context);
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its holder stored in the tag only the first
			// time, and later calls reuse that tag.
			if (convertView == null) {
				convertView = createView();
				holder = creatHoder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			updateView(holder, position);
			return convertView;
		}

		private View createView() {
			return LayoutInflater.from(mContextRef.get()).inflate(R.layout.czas_czytania_parent_dialog_row, null);
		}

		private void updateView(ViewHolder holder, int position) {
			Parent parent = mItems.get(position);
			holder.name.setText(parent.getName());
		}

		private ViewHolder creatHoder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.parent_name_text_view);
			return holder;
		}

		private class ViewHolder {
			TextView name;
		}

	}

	public void setIsGuest(boolean loggedAsGuest) {
		mAsGuest = loggedAsGuest;
	}
}

/*
 * Shows the system page, where five panels of the inflated layout each start one action: user
 * info, database backup, reset from the bundled database after confirmation, phone verification,
 * and the web version. The host activity is cast to OnFragmentInteractionListener on attach, and
 * the reference is dropped on detach. Two optional strings travel through the fragment's argument
 * Bundle, written by newInstance and read back in onCreate.
 */
package eltabex.txjiapu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SysFragment.OnFragmentInteractionListener} interface.
 * Use the {@link SysFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SysFragment extends Fragment {

    /**
     * newInstance and onCreate must use these same keys for the arguments to round-trip.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private OnFragmentInteractionListener mListener;

    public SysFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SysFragment.
     */
    public static SysFragment newInstance(String param1, String param2) {
        // The values go into the argument Bundle so a fragment rebuilt through the empty
        // constructor still has them.
        SysFragment fragment = new SysFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This uses the host activity as the intent's context, so it works only while the fragment is
     * attached.
     */
    public void openUserInfo() {
        Intent intent = new Intent();
        intent.setClass(this.getActivity(), UserinfoActivity.class);
        startActivity(intent);
    }
        @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sys, container, false);
            // Each panel id must exist in fragment_sys, since findViewById's result is used
            // without a null check.
            LinearLayout pan1 = (LinearLayout)v.findViewById(R.id.pan1);

            pan1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserInfo();
                }
            });

            LinearLayout pan2 = (LinearLayout)v.findViewById(R.id.pan2);

            pan2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here v is the clicked panel, shadowing the inflated root. The handlers do
                    // not use it.
                    backupDatabase(v);
                }
            });

            LinearLayout pan3 = (LinearLayout)v.findViewById(R.id.pan3);

            pan3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmReset(v);
                }
            });

            LinearLayout pan4 = (LinearLayout)v.findViewById(R.id.pan4);
            pan4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhoneVerify(v);
                }
            });

            LinearLayout pan6 = (LinearLayout)v.findViewById(R.id.pan6);
            pan6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openJpweb(v);
                }
            });
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here, at attach time, with a
        // ClassCastException naming the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

        /**
         * Nothing changes until the positive button is pressed. The negative button only closes
         * the dialog.
         */
        public void confirmReset(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage("初始化后，系统中的现有数据将丢失。你确认继续吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int btnN) {
                    dialog.dismiss();
                    // The dialog warns that existing data will be lost. copyAssetDatabase then
                    // runs, and its boolean result picks the completion or failure message.
                    DatabaseHelper dh = new DatabaseHelper(getActivity().getBaseContext());
                    boolean ok = dh.copyAssetDatabase();
                    if (ok) {
                        AppUtil.showMessage(getActivity().getBaseContext(),"完成！",true);
                    }
                    else {
                        AppUtil.showMessage(getActivity().getBaseContext(),"失败！",true);
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int btnN) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog= builder.create();
            dialog.show();
        }

        public void backupDatabase(View v) {
            DatabaseHelper dh = new DatabaseHelper(getActivity());
            StringBuilder s=new StringBuilder();
            // backup writes its destination path into s, which is shown only when the call reports
            // success.
            boolean ok = dh.backup(s);
            if (ok)
                AppUtil.showMessage(getActivity(),"数据库成功备份到："+s.toString(),true);
            else
                AppUtil.showMessage(getActivity(),"失败！",false);
        }
        public void openPhoneVerify(View v) {
            Intent intent = new Intent();
            intent.setClass(this.getActivity(), PhoneVerifyActivity.class);
            startActivity(intent);
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getArguments() is null when the fragment was built with the plain constructor, so
            // param1 and param2 stay null.
            if (getArguments() != null) {
                param1 = getArguments().getString(ARG_PARAM1);
                param2 = getArguments().getString(ARG_PARAM2);
            }
        }

        public void openJpweb(View v) {
            //启动贾谱网络版
            Intent intent = new Intent();
            intent.setClass(this.getActivity(), JpwebActivity.class);
            startActivity(intent);
        }
        @Override
        public void onDetach() {
            super.onDetach();
            // Clearing the listener keeps the fragment from holding its former host activity.
            mListener = null;
        }

        /**
         * This interface must be implemented by activities that contain this
         * fragment.
         */
        public interface OnFragmentInteractionListener {
        }
    }

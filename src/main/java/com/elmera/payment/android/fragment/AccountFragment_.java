package com.elmera.payment.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.android.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountFragment_
    extends AccountFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is static. Swapping in this instance's notifier makes init_ register this
        // fragment with its own notifier. The previous one is then restored so other instances are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration has to happen before super.onCreate, so the listener is in place before any
        // view is created.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView. That is why onViewChanged checks
     * each view for null before adding a listener.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null, so the layout is normally inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the view to the container
            // itself.
            contentView_ = inflater.inflate(R.layout.fragment_account, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference stops the destroyed view tree from being held, and makes
        // findViewById return null until the next onCreateView.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, once the view exists. It runs again each time the view is
        // recreated, so initView runs again too.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Fields are assigned before the click listeners and before initView, because initView uses
     * tvTitle.
     */
    public void onViewChanged(HasViews hasViews) {
        tvUserName = ((TextView) hasViews.findViewById(R.id.tvUserName));
        btLogout = ((Button) hasViews.findViewById(R.id.btLogout));
        tvBankCardNum = ((TextView) hasViews.findViewById(R.id.tvBankCardNum));
        tvMobileNo = ((TextView) hasViews.findViewById(R.id.tvMobileNo));
        relFutongCard = ((RelativeLayout) hasViews.findViewById(R.id.relFutongCard));
        tvTitle = ((TextView) hasViews.findViewById(R.id.tvTitle));
        relUserInfo = ((RelativeLayout) hasViews.findViewById(R.id.relUserInfo));
        relUserAsset = ((RelativeLayout) hasViews.findViewById(R.id.relUserAsset));
        relBankCard = ((RelativeLayout) hasViews.findViewById(R.id.relBankCard));
        ivRight = ((ImageView) hasViews.findViewById(R.id.ivRight));
        tvFutongCardNum = ((TextView) hasViews.findViewById(R.id.tvFutongCardNum));
        relPwdManger = ((RelativeLayout) hasViews.findViewById(R.id.relPwdManger));
        relPaymentLimit = ((RelativeLayout) hasViews.findViewById(R.id.relPaymentLimit));
        tvAccountAmount = ((TextView) hasViews.findViewById(R.id.tvAccountAmount));
        {
            // Each click listener just forwards to the handler method of the same name in
            // AccountFragment.
            View view = hasViews.findViewById(R.id.relPwdManger);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        AccountFragment_.this.relPwdManger();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relUserInfo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        AccountFragment_.this.relUserInfo();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ivRight);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        AccountFragment_.this.ivRight();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btLogout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        AccountFragment_.this.btLogout();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relBankCard);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        AccountFragment_.this.relBankCard();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relUserAsset);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        AccountFragment_.this.relUserAsset();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relFutongCard);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        AccountFragment_.this.relFutongCard();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relPaymentLimit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        AccountFragment_.this.relPaymentLimit();
                    }

                }
                );
            }
        }
        // Called last, so every field is already bound when initView runs.
        initView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AccountFragment_.FragmentBuilder_, AccountFragment>
    {


        @Override
        public AccountFragment build() {
            AccountFragment_ fragment_ = new AccountFragment_();
            // Arguments collected by the builder are attached before the instance is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

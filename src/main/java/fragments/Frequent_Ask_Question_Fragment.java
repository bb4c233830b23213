/*
 * Shows a list of frequently asked questions on a screen that reuses the host activity's toolbar
 * and footer. When the view is created, initViews sets up those shared activity views and the
 * RecyclerView. Then CreateQuestionAnswerList pairs the question and answer string arrays by index
 * and hands them to FAQAdaptor. Tapping the menu button swaps in Menu_Fragment.
 */
package fragments;

import Adaptors.FAQAdaptor;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uninstall.apps.uninstaller.R;

public class Frequent_Ask_Question_Fragment extends Fragment implements View.OnClickListener {

    /*
    * Layout Declaration
    * */
    Context context;
    View rootView;
    RecyclerView faqRecyclerView;
    LinearLayoutManager layoutManager;
    FAQAdaptor faqAdapter;
    TextView titleText;
    ImageButton menuButton;
    RelativeLayout footerLayout;
    AppBarLayout appBarLayout;


    /*
    *
    *  instance creatation
    * */
    private ArrayList<String> questionList = new ArrayList<>();
    private ArrayList<String> answerList = new ArrayList<>();

    /**
     * Both lists are fields that outlive the view, so they are cleared first; otherwise a second
     * onCreateView on the same fragment would double every entry. Entry i of the question array is
     * paired with entry i of the answer array. The loop is bounded by the question count, so the
     * answer array needs at least as many entries or a_list.get throws.
     */
    private void CreateQuestionAnswerList() {
        questionList.clear();
        answerList.clear();
        List<String> q_list = Arrays.asList(getResources().getStringArray(R.array.question));
        List<String> a_list = Arrays.asList(getResources().getStringArray(R.array.answer));
        for (int i = 0; i < q_list.size(); i++) {
            questionList.add(q_list.get(i));
            answerList.add(a_list.get(i));
        }
        faqAdapter = new FAQAdaptor(context, questionList, answerList);
        faqRecyclerView.setAdapter(faqAdapter);
    }

    private void initViews() {
        // context must be set first, because the title text and the adapter below both read it.
        context = getActivity();
        // The menu button, app bar, footer and title belong to the activity layout rather than
        // this fragment's, so they are found through getActivity() instead of rootView.
        menuButton = getActivity().findViewById(R.id.menuImg);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(this);

        appBarLayout = getActivity().findViewById(R.id.appBarLayout);
        appBarLayout.setExpanded(true, true);

        footerLayout = getActivity().findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);

        titleText = getActivity().findViewById(R.id.titleTxt);
        titleText.setText(context.getResources().getString(R.string.faq));

        // The RecyclerView must be found and given its layout manager before
        // CreateQuestionAnswerList attaches the adapter to it.
        faqRecyclerView = rootView.findViewById(R.id.faqRv);
        layoutManager = new LinearLayoutManager(context);
        faqRecyclerView.setLayoutManager(layoutManager);

        CreateQuestionAnswerList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is stored before initViews runs, since initViews looks up the RecyclerView
        // inside it.
        rootView = inflater.inflate(R.layout.frequently_ask_question_fragment, container, false);
        initViews();
        return rootView;
    }


    @Override
    public void onClick(View v) {
        // Only the menu button is registered with this listener, so any other id falls through to
        // the empty default.
        switch ( v.getId() ) {
            case R.id.menuImg: {
                AppDelegate.loadFragmentWithTransition(getFragmentManager(), new Menu_Fragment(), R.id.targetFrameLayout);
                break;
            }
            default: {}
        }
    }

}

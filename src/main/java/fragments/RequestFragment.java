/*
 * Lists the launchable apps whose component is absent from the appfilter resource and mails the
 * ticked ones. onCreateView parses the filter into a set of flattened components, queries the
 * package manager for launcher activities, and fills two parallel lists, labels and components,
 * whose indices match the list rows. The send button reads the checked rows back through those
 * indices, hands the text to a listener, then starts a mailto intent.
 */
package fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lornetro.cadrex.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The installed apps that res/xml/appfilter.xml lacks: the ticked ones are requested by email. */
public class RequestFragment extends Fragment {
    /**
     * Null when built through the no-arg constructor; send then requires the hosting activity to
     * implement RequestListener.
     */
    private final RequestListener listener;
    /**
     * Row labels and their components share indices, so row i of the ListView is names[i] and
     * components[i].
     */
    private final List<String> names = new ArrayList<>();
    private final List<ComponentName> components = new ArrayList<>();

    /**
     * The framework re-creates fragments through this constructor, so a restored fragment reports
     * to its activity.
     */
    public RequestFragment() {
        this(null);
    }

    public RequestFragment(RequestListener listener) {
        this.listener = listener;
    }

    public interface RequestListener {
        void onReport(StringBuilder text);

        void onCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PackageManager pm = requireContext().getPackageManager();
        Set<String> covered = new HashSet<>();
        try (XmlResourceParser parser = getResources().getXml(R.xml.appfilter)) {
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                String component = e == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "component") : null;
                if (component != null && component.startsWith("ComponentInfo{")) {
                    // Fourteen characters is the length of the prefix, and the last character
                    // dropped is the closing brace: ComponentInfo{a.b/a.b.Main} becomes
                    // a.b/a.b.Main, the same form flattenToString gives.
                    covered.add(component.substring(14, component.length() - 1));
                }
            }
        } catch (Exception e) {
            // Any parse failure, including one from closing the parser, stops view creation
            // instead of showing an unfiltered list.
            throw new IllegalStateException(e);
        }
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // onCreateView runs again whenever the view is rebuilt, such as after detach and attach,
        // so the lists are cleared to avoid duplicate rows.
        names.clear();
        components.clear();
        for (ResolveInfo app : pm.queryIntentActivities(launchable, 0)) {
            ComponentName component = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
            if (!covered.contains(component.flattenToString())) {
                names.add(String.valueOf(app.loadLabel(pm)));
                components.add(component);
            }
        }
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(inflater.getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        Button send = new Button(inflater.getContext());
        send.setText(R.string.request_send);
        send.setOnClickListener(v -> send(list.getCheckedItemPositions()));
        // The button is added first and the list second; tests find them as children 0 and 1.
        layout.addView(send);
        layout.addView(list);
        return layout;
    }

    /**
     * Builds one block per ticked row: label, component, blank line; an unticked position reads
     * false from the SparseBooleanArray.
     */
    private void send(SparseBooleanArray checked) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (checked.get(i)) {
                text.append(names.get(i)).append('\n').append(components.get(i).flattenToString()).append("\n\n");
            }
        }
        // With nothing ticked only a toast shows: no listener call and no mail.
        if (text.length() == 0) {
            Toast.makeText(getContext(), R.string.request_none, Toast.LENGTH_SHORT).show();
            return;
        }
        (listener != null ? listener : (RequestListener) requireActivity()).onReport(text);
        // The listener has already received this text; the mail carries the same text, with
        // recipient and subject from string resources.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.app_email)))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.request_subject))
                .putExtra(Intent.EXTRA_TEXT, text.toString()));
    }
}

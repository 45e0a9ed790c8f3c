/*
 * Renders message rows from a list of ItemMessage into the item_message layout, showing a name, an
 * avatar, the body, the time and an optional count. Each field that has alternatives sets its view
 * on every branch. Row views are recycled, so a branch that set nothing would leave the previous
 * message's picture or visibility in place.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListAdapterMessage extends BaseAdapter {

    ListAdapterMessage(Context context, ArrayList<ItemMessage> arrMessage){
        this.arrMessage = arrMessage;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private ArrayList<ItemMessage> arrMessage = null;

    private LayoutInflater inflater = null;
    @Override
    public int getCount() {
        return arrMessage.size();
    }

    @Override
    public Object getItem(int position) {
        return arrMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        if (vi == null)
            vi = inflater.inflate(R.layout.item_message, null);
        TextView personName = vi.findViewById(R.id.textPersonName);
        // Received messages show who sent them and sent ones show who they went to, so the row
        // names the other party.
        if(arrMessage.get(position).isbReceived()) {
            personName.setText(arrMessage.get(position).getStrSender());
        }
        else {
            personName.setText(arrMessage.get(position).getStrRecipient());
        }
        ImageView imgView = vi.findViewById(R.id.imgPerson);
        // An empty photo id means there is no remote picture, so the bundled person icon is used.
        // Otherwise the id is put into the image request and Picasso loads it, with fit() scaling
        // it to the ImageView's measured size.
        if(arrMessage.get(position).getStrPhotoId().isEmpty()) {
            imgView.setImageResource(R.drawable.ic_person);
        }
        else {
            String strServer = "http://docs-server.example/ws/GetPersonImage.aspx?";
            String strPassword = "&Password=YOUR_IMAGE_PASSWORD";
            String strUrl = strServer + "PictureID=" + arrMessage.get(position).getStrPhotoId() + strPassword;
            Picasso.get().load(strUrl).fit().into(imgView);
        }

        TextView textMessage = vi.findViewById(R.id.textMessage);
        textMessage.setText(arrMessage.get(position).getStrMessageBody());

        TextView textTime = vi.findViewById(R.id.textTime);
        textTime.setText(arrMessage.get(position).getStrDate());

        TextView likeCount = vi.findViewById(R.id.textLikeCount);
        // INVISIBLE keeps the badge's space in the row. VISIBLE is set again in the else branch,
        // because a recycled view hidden for a count of 0 would otherwise stay hidden when reused
        // for a count of 3.
        if(arrMessage.get(position).getiCount() < 1) {
            likeCount.setVisibility(View.INVISIBLE);
        }
        else {
            likeCount.setText(String.valueOf(arrMessage.get(position).getiCount()));
            likeCount.setVisibility(View.VISIBLE);
        }
        return vi;
    }
}

/*
 * Shows reviews from a List of Ratings, filling each comment_list row with the author, the text,
 * the date and a RatingBar. The list is read by position on each bind and is never changed. Rows
 * have no click handling.
 */
package com.lanmerix.bazar.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.bazar.Module.Ratings;
import com.lanmerix.bazar.R;

import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.MyViewHolder> {

    private List<Ratings> ratingsList;
    private Context context;

    public RatingAdapter(Context context, List<Ratings> ratingsList) {
        this.context = context;
        this.ratingsList = ratingsList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View listItem = layoutInflater.inflate(R.layout.comment_list, null);

        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Ratings ratings = ratingsList.get(position);
        holder.author.setText(ratings.getReviewAuthor());
        holder.text.setText(ratings.getReviewText());
        // The date is shown exactly as stored, with no formatting.
        holder.date.setText(ratings.getDate());
        // The rating is stored as a string and parsed on every bind, so "4.5" sets the bar to 4.5.
        // A null or non-numeric string makes parseFloat throw, so every rating must be numeric
        // text.
        holder.userRatingBar.setRating(Float.parseFloat(ratings.getRating()));
    }

    @Override
    public int getItemCount() {
        return ratingsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView author;
        TextView text;
        TextView date;
        RatingBar userRatingBar;

        /**
         * Finds the four views once per inflated row. The author's name goes into the view with
         * the id profileName.
         */
        private MyViewHolder(View itemView) {
            super(itemView);

            author = itemView.findViewById(R.id.profileName);
            text = itemView.findViewById(R.id.ratingText);
            date = itemView.findViewById(R.id.ratingDate);
            userRatingBar = itemView.findViewById(R.id.userRating);
        }
    }
}

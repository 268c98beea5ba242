/*
 * Binds a list of movies to poster cells and keeps a highlighted position plus a separate set of
 * favourite ids. submitList replaces the list and highlights the first cell. updateFavorites only
 * swaps the id set, and bind checks each movie's id against it to pick the filled or the outline
 * heart. A cell click moves the highlight and then calls onMovieClick.
 */
package com.test.fastplayer.ui.movies

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.transform.RoundedCornersTransformation

import com.test.fastplayer.R
import com.test.fastplayer.data.model.Movie
import com.test.fastplayer.databinding.ItemMovieBinding

/**
 * Movie grid cells; keeps one highlighted cell, like SeriesAdapter.
 */
class MovieAdapter(
    private val onMovieClick: (Movie) -> Unit
) : RecyclerView.Adapter<MovieAdapter.MovieViewHolder>() {

    private var movies: List<Movie> = emptyList()
    private var selectedPosition = RecyclerView.NO_POSITION
    /**
     * Kept apart from Movie so favourites can change without a new list. For example, adding id 42
     * turns that cell's icon to filled on the next redraw.
     */
    private var favoriteIds: Set<Long> = emptySet()

    fun submitList(list: List<Movie>) {
        movies = list
        // Every new list starts with its first cell highlighted; an empty list leaves none.
        selectedPosition = if (list.isNotEmpty()) 0 else RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    fun updateFavorites(favs: Set<Long>) {
        favoriteIds = favs
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder {
        val binding = ItemMovieBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MovieViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        holder.bind(movies[position], position == selectedPosition)
    }

    override fun getItemCount() = movies.size

    inner class MovieViewHolder(private val binding: ItemMovieBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(movie: Movie, isSelected: Boolean) {
            binding.tvTitle.text = movie.name
            // A null rating shows a dash instead of empty text.
            binding.tvRating.text = movie.rating ?: "—"
            binding.root.isSelected = isSelected

            // Falls back to the backdrop image when there is no poster.
            val imageUrl = movie.posterUrl ?: movie.backdropUrl
            binding.ivPoster.load(imageUrl) {
                crossfade(true)
                placeholder(R.drawable.ic_tv_placeholder)
                error(R.drawable.ic_tv_placeholder)
                transformations(RoundedCornersTransformation(8f))
            }

            val isFav = favoriteIds.contains(movie.id)
            binding.ivFavorite.setImageResource(
                if (isFav) R.drawable.ic_favorite else R.drawable.ic_favorite_border
            )

            binding.root.setOnClickListener {
                // Rebinds only the two affected cells. With cell 0 highlighted, tapping cell 5
                // redraws cell 0 and then cell 5.
                val oldPos = selectedPosition
                selectedPosition = bindingAdapterPosition
                if (oldPos != RecyclerView.NO_POSITION) {
                    notifyItemChanged(oldPos)
                }
                notifyItemChanged(selectedPosition)
                onMovieClick(movie)
            }
        }
    }
}

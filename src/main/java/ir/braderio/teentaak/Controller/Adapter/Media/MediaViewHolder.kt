/*
 * Wraps a RecyclerView row view and adds no binding or behaviour of its own.
 */
package ir.braderio.teentaak.Controller.Adapter.Media

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MediaViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

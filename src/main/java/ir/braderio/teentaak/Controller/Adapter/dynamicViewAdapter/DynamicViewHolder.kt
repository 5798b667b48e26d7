/*
 * Holds a ProfileBinding so binders can reach the row's views directly.
 */
package ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter

import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.ProfileBinding

class DynamicViewHolder(val binding: ProfileBinding) : RecyclerView.ViewHolder(binding.root)

/*
 * Holds the inflated schedule row binding as a RecyclerView holder.
 */
package app.schedule.ui

import androidx.recyclerview.widget.RecyclerView

import app.view.binding.ItemScheduleBinding

class ScheduleViewHolder(val binding: ItemScheduleBinding) : RecyclerView.ViewHolder(binding.root)

/*
 * Drives a 12-cell PIN keypad: cells 0 to 8 enter digits 1 to 9, cell 10 enters 0, cell 11 is a
 * backspace, and cell 9 gets neither an image nor an action. Taps build the pin string and report
 * it to the PinListener: onPinLengthChanged while it stays shorter than maxPinLength, onCompleted
 * when a digit makes it exactly that long. The showDelete flag, set by any digit tap and cleared
 * once the pin is empty again, decides whether cell 11's image shows, and each change to it
 * rebinds cell 11. clearPin resets the pin from outside and reports onEmpty.
 */
package com.app.call.lock.security.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.call.lock.security.R;
import com.app.call.lock.security.interfaces.PinListener;

public class PinAdapter extends RecyclerView.Adapter<PinAdapter.ViewHolder> {
    /**
     * Digits typed so far; the click handlers never let it grow past maxPinLength.
     */
    private String pin = "";
    private Context mContext;
    private PinListener pinListener;
    /**
     * Digit count that completes a PIN; with 0 or less no digit is ever accepted, since for an
     * empty pin neither length test can hold.
     */
    private int maxPinLength;
    /**
     * Whether the backspace cell's image is visible; starts false so a fresh keypad shows no
     * backspace.
     */
    private boolean showDelete = false;

    public PinAdapter(Context mContext, int maxPinLength, PinListener pinListener) {
        this.mContext = mContext;
        this.maxPinLength = maxPinLength;
        this.pinListener = pinListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pin, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Only the image differs between cells. Position 9 has no case here or in the click
        // handler, so it sets no image and a tap on it does nothing.
        switch (position) {
            case 0: {
                holder.image.setImageResource(R.drawable.number_1_selector);
                break;
            }
            case 1: {
                holder.image.setImageResource(R.drawable.number_2_selector);
                break;
            }
            case 2: {
                holder.image.setImageResource(R.drawable.number_3_selector);
                break;
            }
            case 3: {
                holder.image.setImageResource(R.drawable.number_4_selector);
                break;
            }
            case 4: {
                holder.image.setImageResource(R.drawable.number_5_selector);
                break;
            }
            case 5: {
                holder.image.setImageResource(R.drawable.number_6_selector);
                break;
            }
            case 6: {
                holder.image.setImageResource(R.drawable.number_7_selector);
                break;
            }
            case 7: {
                holder.image.setImageResource(R.drawable.number_8_selector);
                break;
            }
            case 8: {
                holder.image.setImageResource(R.drawable.number_9_selector);
                break;
            }
            case 10: {
                holder.image.setImageResource(R.drawable.number_0_selector);
                break;
            }
            case 11: {
                // Both branches set the backspace icon; only the visibility depends on showDelete.
                if (showDelete) {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.image.setImageResource(R.drawable.ic_backspace);
                } else {
                    holder.image.setVisibility(View.GONE);
                    holder.image.setImageResource(R.drawable.ic_backspace);
                }
                break;
            }
        }
        // The listener switches on the position captured at bind time; the count is fixed at 12
        // and no rows are inserted or removed, so that position stays the cell's own.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (position) {
                    // Every digit case follows this rule, shown with maxPinLength 4: taps 1, 2, 3
                    // give onPinLengthChanged(1, "1"), (2, "12"), (3, "123"); tapping 4 at length
                    // 3 gives onCompleted("1234") and no length callback; any further digit
                    // matches neither test and is dropped.
                    case 0: {
                        if (pin.length() < maxPinLength - 1) {
                            pin = pin + "1";
                            pinListener.onPinLengthChanged(pin.length(), pin);
                        } else if (pin.length() == maxPinLength - 1) {
                            pin = pin + "1";
                            pinListener.onCompleted(pin);
                        }
                        // Runs even when the digit was dropped at full length, so a complete PIN
                        // keeps its backspace visible.
                        showDelete = true;
                        // Rebinds only cell 11 so its visibility follows showDelete after the
                        // first digit.
                        notifyItemChanged(11);
                        break;
                    }
                    case 1: {
                        if (pin.length() < maxPinLength - 1) {
                            pin = pin + "2";
                            pinListener.onPinLengthChanged(pin.length(), pin);
                        } else if (pin.length() == maxPinLength - 1) {
                            pin = pin + "2";
                            pinListener.onCompleted(pin);
                        }
                        showDelete = true;
                        notifyItemChanged(11);
                        break;
                    }
                    case 2: {
                        if (pin.length() < maxPinLength - 1) {
                            pin = pin + "3";
                            pinListener.onPinLengthChanged(pin.length(), pin);
                        } else if (pin.length() == maxPinLength - 1) {
                            pin = pin + "3";
                            pinListener.onCompleted(pin);
                        }
                        showDelete = true;
                        notifyItemChanged(11);
                        break;
                    }
                    case 3: {
                        if (pin.length() < maxPinLength - 1) {
                            pin = pin + "4";
                            pinListener.onPinLengthChanged(pin.length(), pin);
                        } else if (pin.length() == maxPinLength - 1) {
                            pin = pin + "4";
                            pinListener.onCompleted(pin);
                        }
                        showDelete = true;
                        notifyItemChanged(11);
                        break;
                    }
                    case 4: {
                        if (pin.length() < maxPinLength - 1) {
                            pin = pin + "5";
                            pinListener.onPinLengthChanged(pin.length(), pin);
                        } else if (pin.length() == maxPinLength - 1) {
                            pin = pin + "5";
                            pinListener.onCompleted(pin);
                        }
                        showDelete = true;
                        notifyItemChanged(11);
                        break;
                    }
                    case 5: {
                        if (pin.length() < maxPinLength - 1) {
                            pin = pin + "6";
                            pinListener.onPinLengthChanged(pin.length(), pin);
                        } else if (pin.length() == maxPinLength - 1) {
                            pin = pin + "6";
                            pinListener.onCompleted(pin);
                        }
                        showDelete = true;
                        notifyItemChanged(11);
                        break;
                    }
                    case 6: {
                        if (pin.length() < maxPinLength - 1) {
                            pin = pin + "7";
                            pinListener.onPinLengthChanged(pin.length(), pin);
                        } else if (pin.length() == maxPinLength - 1) {
                            pin = pin + "7";
                            pinListener.onCompleted(pin);
                        }
                        showDelete = true;
                        notifyItemChanged(11);
                        break;
                    }
                    case 7: {
                        if (pin.length() < maxPinLength - 1) {
                            pin = pin + "8";
                            pinListener.onPinLengthChanged(pin.length(), pin);
                        } else if (pin.length() == maxPinLength - 1) {
                            pin = pin + "8";
                            pinListener.onCompleted(pin);
                        }
                        showDelete = true;
                        notifyItemChanged(11);
                        break;
                    }
                    case 8: {
                        if (pin.length() < maxPinLength - 1) {
                            pin = pin + "9";
                            pinListener.onPinLengthChanged(pin.length(), pin);
                        } else if (pin.length() == maxPinLength - 1) {
                            pin = pin + "9";
                            pinListener.onCompleted(pin);
                        }
                        showDelete = true;
                        notifyItemChanged(11);
                        break;
                    }
                    // Cell 10 enters 0 under the same rule as the other digit cells.
                    case 10: {
                        if (pin.length() < maxPinLength - 1) {
                            pin = pin + "0";
                            pinListener.onPinLengthChanged(pin.length(), pin);
                        } else if (pin.length() == maxPinLength - 1) {
                            pin = pin + "0";
                            pinListener.onCompleted(pin);
                        }
                        showDelete = true;
                        notifyItemChanged(11);
                        break;
                    }
                    case 11: {
                        // An empty PIN has nothing to delete: the tap changes nothing. Deleting from
                        // a full PIN reports the shorter length through onPinLengthChanged, not onCompleted.
                        if (pin.length() == 0) break;
                        pin = pin.substring(0, pin.length() - 1);
                        pinListener.onPinLengthChanged(pin.length(), pin);
                        // Backspace hides itself only when the last digit is removed; deleting
                        // from a longer PIN leaves it shown.
                        if (pin.length() == 0) {
                            showDelete = false;
                            notifyItemChanged(11);
                        }
                        break;
                    }
                }
            }
        });

    }


    /**
     * Resets the pin and redraws every cell, which hides the backspace, before calling onEmpty, so
     * the listener runs with the pin already empty. onEmpty is called even when the pin was
     * already empty.
     */
    public void clearPin() {
        pin = "";
        showDelete = false;
        notifyDataSetChanged();
        pinListener.onEmpty();
    }

    @Override
    public int getItemCount() {
        // Fixed count covering cells 0 to 11, matching the cases in onBindViewHolder and the click
        // handler.
        return 12;
    }

    /**
     * Holds the one ImageView each cell uses for its digit or backspace icon.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}

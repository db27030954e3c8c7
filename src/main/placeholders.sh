#!/bin/sh
# Makes the placeholder drawables (res/drawable-xxhdpi/*.png): one plain solid shape each, in a colour of its own, with
# a word on those that stand for a button or icon with no text beside it. Run once; needs ImageMagick's convert.
# Fields: name, size in dp, shape (o oval, r rounded square, s square, u/d triangle up/down), colour, ink, word.
set -e
out="$(dirname "$0")/res/drawable-xxhdpi"
mkdir -p "$out"
font=/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf
while read -r name dp shape fill ink word; do
    p=$((dp * 3)); e=$((p - 1))
    case $shape in
        o) draw="ellipse $((p / 2)),$((p / 2)) $((p / 2)),$((p / 2)) 0,360" ;;
        r) draw="roundrectangle 0,0 $e,$e $((p / 6)),$((p / 6))" ;;
        s) draw="rectangle 0,0 $e,$e" ;;
        u) draw="polygon 0,$e $((p / 2)),0 $e,$e" ;;
        d) draw="polygon 0,0 $e,0 $((p / 2)),$e" ;;
    esac
    set -- -size ${p}x$p xc:none -fill "$fill" -draw "$draw"
    [ -n "$word" ] && set -- "$@" \( -size $((p - 10))x$((p / 2)) -background none -fill "$ink" -font $font \
        -gravity center label:"$word" \) -gravity center -composite
    convert "$@" -strip "PNG32:$out/$name.png"
done <<'EOF'
chat_bottom_icon_shortvideo 32 o #E91E63
chat_bottom_icon_photo 32 o #FF9800
chat_bottom_icon_burn 32 o #F44336
chat_bottom_icon_folder 32 o #795548
chat_bottom_icon_writing 32 o #3F51B5
chat_bottom_icon_scrawl 32 o #9C27B0
chat_bottom_icon_shake 32 o #009688
chat_bottom_icon_cloud 32 o #03A9F4
chat_bottom_icon_collection 32 o #CDDC39
chat_bottom_icon_erp 32 o #4CAF50
chat_icon_top_menu_picture 32 r #FF7043
chat_icon_top_menu_file 32 r #5C6BC0
chat_icon_top_menu_history 32 r #26A69A
chat_icon_top_menu_setting 32 r #607D8B
chat_icon_top_menu_forum 32 r #AB47BC
chat_icon_top_menu_notice 32 r #FFCA28
chat_bottom_input_icon_top 16 u #EF6C00
chat_bottom_input_icon_down 16 d #6A1B9A
chat_input_bottom_voice 40 r #00897B #FFFFFF Voice
chat_input_bottom_switchkeyboard 40 r #283593 #FFFFFF Text
chat_input_bottom_smiley 40 r #FFB300 #000000 Smiley
chat_input_bottom_menu 40 r #6D4C41 #FFFFFF Menu
chat_input_bottom_plus 40 r #2E7D32 #FFFFFF +
general_top_icon_more 32 r #AD1457 #FFFFFF More
general_top_icon_man 32 r #7B1FA2 #FFFFFF Details
chat_icon_group_zone 32 r #1565C0 #FFFFFF Zone
general_top_icon_trash_android 32 r #C62828 #FFFFFF Delete
chat_multi_forward 32 r #00838F #FFFFFF Forward
chat_list_icon_not 24 r #546E7A #FFFFFF Mute
general_picture_normal 48 s #B0BEC5 #000000 Picture
general_picture_error 48 s #B71C1C #FFFFFF Failed
im_chat_activity_bg_2 8 s #F2F2F2
me_default_avatar 48 s #90A4AE #000000 Avatar
im_chat_group_avatar_default 48 s #1976D2 #FFFFFF Avatar
me_ic_edit 24 r #F57C00 #000000 Edit
me_ic_qrcode 24 r #212121 #FFFFFF QR
me_ic_next 24 r #1E88E5 #FFFFFF >
me_tip_dot 8 o #F44336
EOF

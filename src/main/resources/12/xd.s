showBubble 洗点师 "我可以为您清洗身上的属性点。" 0 0 0
handleKey 74

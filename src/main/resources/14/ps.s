showBubble 老道 "你的修为尚浅，日后再来吧。" 0 0 0

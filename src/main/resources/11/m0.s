showBubble 小青 "吸血虫都除掉了，回城去吧。" 0 0 0
showDialog "城外恢复了平静。" 0
set 0 14
applyEvent 0
handleKey -31

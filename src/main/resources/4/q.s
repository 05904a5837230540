showBubble 老伯 "城外出了好些吸血虫，姑娘能否替我们除掉五只？" 0 0 0
set 22 0
set 0 13
startQuest 6

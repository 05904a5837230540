set 2 4
set 23 7
set 24 2
enterMap 4

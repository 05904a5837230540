set 2 4
set 23 7
set 24 13
enterMap 4

handleKey -32

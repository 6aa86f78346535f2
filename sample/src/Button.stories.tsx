export default { title: "Button" };

export const Primary = () => <button>Primary</button>;
